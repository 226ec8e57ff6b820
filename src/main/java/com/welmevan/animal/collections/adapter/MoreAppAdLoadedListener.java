/*
 * Puts a newly loaded native ad into a more-app row's container. The adapter's moreAppAd field is
 * kept pointing at the newest ad. The moreapp_native_ad layout is inflated with the adapter's
 * context, then filled by RingtoneRecyclerAdapter.populateAdView before it is shown.
 */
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
    final RingtoneRecyclerAdapter owner;
    final RingtoneRecyclerAdapter.MoreAppAdViewHolder holder;

    MoreAppAdLoadedListener(RingtoneRecyclerAdapter adapter, RingtoneRecyclerAdapter.MoreAppAdViewHolder moreAppAdViewHolder) {
        this.owner = adapter;
        this.holder = moreAppAdViewHolder;
    }

    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The previous ad is destroyed before it is replaced, so the adapter holds only the newest
        // one.
        if (owner.moreAppAd != null) {
            owner.moreAppAd.destroy();
        }
        owner.moreAppAd = unifiedNativeAd;

        // Show the ad.
        FrameLayout frameLayout = this.holder.adContainer;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(owner.context).inflate(R.layout.moreapp_native_ad, null);
        RingtoneRecyclerAdapter.populateAdView(owner, unifiedNativeAd, adView);

        // Clearing first leaves one ad view in the container after repeated loads.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
