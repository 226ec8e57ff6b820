package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: the callbacks of a shown ad, which the stand-in never shows.
 */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
