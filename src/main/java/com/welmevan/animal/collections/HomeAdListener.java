/*
 * Handles load results for the home ad. A load marks the host ready and shows both ad layouts. Any
 * failure, even after an earlier load, tries the next banner while admobValidated is false and
 * otherwise hides the banner layout.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class HomeAdListener extends AdListener {
    final BannerAdActivity host;

    HomeAdListener(BannerAdActivity host) {
        this.host = host;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if (!host.admobValidated) {
            host.loadNextBanner();
        } else {
            host.hideBannerLayout();
        }
    }

    @Override
    public void onAdLoaded() {
        host.adReady = true;
        host.adLayout.setVisibility(View.VISIBLE);
        host.gmsAdsLayout.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
