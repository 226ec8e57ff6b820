/*
 * Shows each newly loaded native ad on the detail screen. The previous ad is destroyed before the
 * new one replaces it in host.nativeAd. A fresh unified ad view is inflated and filled by
 * populateNativeAd, and then it takes the place of the container's old contents.
 */
package com.welmevan.animal.collections;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class UnifiedNativeAdLoadListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final DetailActivity host;

    UnifiedNativeAdLoadListener(DetailActivity host) { this.host = host;}

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        if (host.nativeAd != null) {
            host.nativeAd.destroy();
        }
        host.nativeAd = unifiedNativeAd;
        FrameLayout frameLayout = host.nativeAdContainer;

        UnifiedNativeAdView adView = (UnifiedNativeAdView)
                LayoutInflater.from(host.getApplicationContext())
                        .inflate(R.layout.native_ad_unified_detail, null);
        host.populateNativeAd(unifiedNativeAd, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
