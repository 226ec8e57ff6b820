package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: the ad sizes the app asks for.
 */
public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
