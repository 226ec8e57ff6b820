/*
 * Receives the third-party banner's callbacks and writes the results straight into the host's
 * package-visible flags and layouts. When a load fails, it hands control back to the host, which
 * either tries the next banner source or hides the banner, depending on the stored ad style.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.welmevan.animal.collections.preferences.PrefsManager;

/**
 * Keeps the host's banner flags and visibility in step with the third-party banner's callbacks.
 */
class IronSourceBannerListener implements BannerListener {
    final BannerAdActivity host;

    IronSourceBannerListener(BannerAdActivity host) {this.host = host;}

    @Override
    public void onBannerAdLoaded() {
        // On a load both flags are set to true together. On a failure only thirdPartyAdReceived is
        // cleared, and adReady keeps whatever value it had before.
        host.adReady = true;
        host.thirdPartyAdReceived = true;
        host.adLayout.setVisibility(View.VISIBLE);
        host.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        host.thirdPartyAdReceived = false;
        // Any other ad style falls back to the next banner source. "iron_validate" hides the
        // banner instead.
        if (!"iron_validate".equals(PrefsManager.getInstance().getAdStyle())) {
            host.loadNextBanner();
        } else {
            host.hideBannerLayout();
        }
    }

    @Override
    public void onBannerAdClicked() {}
}
