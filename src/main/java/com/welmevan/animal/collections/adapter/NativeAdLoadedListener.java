package com.welmevan.animal.collections.adapter;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.animal.collections.R;

///Native ad loaded listener.
class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final RingtoneAdapter2 owner;
    final RingtoneAdapter2.NativeAdViewHolder holder;

    NativeAdLoadedListener(RingtoneAdapter2 ringtoneAdapter2, RingtoneAdapter2.NativeAdViewHolder nativeAdViewHolder) {
        this.owner = ringtoneAdapter2;
        this.holder = nativeAdViewHolder;
    }

    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Destroys the previous native ad before replacing it, so the owner holds only the newest
        // one.
        if (owner.nativeAd != null) {
            owner.nativeAd.destroy();
        }
        owner.nativeAd = unifiedNativeAd;

        // Show the ad.
        FrameLayout frameLayout = this.holder.adContainer;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(owner.context).inflate(R.layout.native_ad_unified, null);
        RingtoneAdapter2.populateAdView(owner, unifiedNativeAd, adView);
        // Clearing first keeps one ad view in the container after repeated loads.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
