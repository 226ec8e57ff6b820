/*
 * Places a newly loaded unified native ad into a list row's container. The adapter's nativeAd
 * field always ends up pointing at the latest ad. The native_ad_unified layout is inflated with
 * the adapter's context, then passed with the ad to RingtoneRecyclerAdapter.populateAdView.
 */
package com.welmevan.animal.collections.adapter;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.animal.collections.R;

///Native ad loaded listener.
class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final RingtoneRecyclerAdapter owner;
    final RingtoneRecyclerAdapter.NativeAdViewHolder holder;

    NativeAdLoadedListener(RingtoneRecyclerAdapter adapter, RingtoneRecyclerAdapter.NativeAdViewHolder nativeAdViewHolder) {
        this.owner = adapter;
        this.holder = nativeAdViewHolder;
    }

    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The earlier ad is destroyed before the field is overwritten.
        if (owner.nativeAd != null) {
            owner.nativeAd.destroy();
        }
        owner.nativeAd = unifiedNativeAd;

        // Show the ad.
        FrameLayout frameLayout = this.holder.adContainer;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(owner.context).inflate(R.layout.native_ad_unified, null);
        RingtoneRecyclerAdapter.populateAdView(owner, unifiedNativeAd, adView);
        // Removing old children first means reloads replace the shown ad rather than stacking
        // views.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
