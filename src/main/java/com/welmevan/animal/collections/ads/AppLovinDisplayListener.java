/*
 * Relays AppLovin interstitial display events to the InterstitialAdManager: display marks the ad
 * shown and starts the cooldown, and hiding discards the used ad, requests the next one and lets
 * the flow continue.
 */
package com.welmevan.animal.collections.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * AppLovin interstitial display listener
 */
class AppLovinDisplayListener implements AppLovinAdDisplayListener {
    final InterstitialAdManager manager;

    AppLovinDisplayListener(InterstitialAdManager adManager) {
        manager = adManager;
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        manager.adShown = true;
        manager.startWaitingTimer();
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // Cleared first so isAppLovinReady reports false until the load listener stores a fresh
        // ad.
        manager.appLovinAd = null;
        manager.loadAppLovinAd();
        manager.proceedWithoutAd();
    }
}
