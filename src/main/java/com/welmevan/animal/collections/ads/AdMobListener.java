/*
 * Relays AdMob interstitial events to the shared InterstitialAdManager: opening marks the ad shown
 * and starts the cooldown, and closing lets the flow continue and preloads the next ad.
 */
package com.welmevan.animal.collections.ads;

import com.google.android.gms.ads.AdListener;

class AdMobListener extends AdListener {
    final InterstitialAdManager manager;

    AdMobListener(InterstitialAdManager adManager) {
        manager = adManager;
    }

    public void onAdClosed() {
        manager.proceedWithoutAd();
        manager.loadAdmobAd();
    }

    public void onAdOpened() {
        super.onAdOpened();
        manager.adShown = true;
        manager.startWaitingTimer();
    }
}
