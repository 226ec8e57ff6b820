/*
 * Drops the display listener and is never ready.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Stand-in for the AppLovin SDK: an interstitial that is never ready, as no ad is ever loaded.
 */
public class AppLovinInterstitialAdDialog {
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    /** Does nothing, as no ad is ever ready. */
    public void show() {
    }
}
