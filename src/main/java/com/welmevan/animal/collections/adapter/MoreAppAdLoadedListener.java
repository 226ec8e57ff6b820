package com.welmevan.animal.collections.adapter;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.animal.collections.R;

/**
 * Ad loaded listener for more app
 */
class MoreAppAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final RingtoneAdapter2 owner;
    final RingtoneAdapter2.MoreAppAdViewHolder holder;

    MoreAppAdLoadedListener(RingtoneAdapter2 ringtoneAdapter2, RingtoneAdapter2.MoreAppAdViewHolder moreAppAdViewHolder) {
        this.owner = ringtoneAdapter2;
        this.holder = moreAppAdViewHolder;
    }

    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The previous ad is destroyed before being replaced, so the owner holds only the latest
        // more-app ad.
        if (owner.moreAppAd != null) {
            owner.moreAppAd.destroy();
        }
        owner.moreAppAd = unifiedNativeAd;

        // Show the ad.
        FrameLayout frameLayout = this.holder.adContainer;
        // Inflated with no parent, so the root's XML layout params are not applied.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(owner.context).inflate(R.layout.moreapp_native_ad, null);
        RingtoneAdapter2.populateAdView(owner, unifiedNativeAd, adView);

        // Clearing first keeps a single ad view in the container.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
