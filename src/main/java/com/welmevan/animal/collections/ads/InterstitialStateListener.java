/*
 * Relays IronSource interstitial events to the InterstitialAdManager. Opening marks the ad shown
 * and starts the cooldown, a successful show preloads the next IronSource ad, and a failed show or
 * a close continues the flow. Ready, load-failure and click events are ignored.
 */
package com.welmevan.animal.collections.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

class InterstitialStateListener implements InterstitialListener {
    final InterstitialAdManager manager;

    InterstitialStateListener(InterstitialAdManager adManager) {
        manager = adManager;
    }

    @Override
    public void onInterstitialAdReady() {
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        manager.proceedWithoutAd();
    }

    @Override
    public void onInterstitialAdOpened() {
        manager.adShown = true;
        manager.startWaitingTimer();
    }

    @Override
    public void onInterstitialAdClosed() {
        manager.proceedWithoutAd();
    }

    @Override
    public void onInterstitialAdClicked() {
    }
}
