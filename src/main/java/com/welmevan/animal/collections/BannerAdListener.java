/*
 * Handles load results for a BannerAdActivity's banner. A load sets the host's ready and loaded
 * flags. A failure before any load hides the adaptive container, then either tries the next banner
 * while admobValidated is false or hides the banner layout.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final BannerAdActivity host;

    BannerAdListener(BannerAdActivity host) {
        this.host = host;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // Failures are ignored once an ad has loaded, because only onAdLoaded sets
        // adMobBannerLoaded.
        if (!host.adMobBannerLoaded) {
            host.adaptiveBannerContainer.setVisibility(View.GONE);
            if (!host.admobValidated) {
                host.loadNextBanner();
            } else {
                host.hideBannerLayout();
            }
        }
    }

    @Override
    public void onAdLoaded() {
        host.adReady = true;
        host.adMobBannerLoaded = true;
        super.onAdLoaded();
    }
}
