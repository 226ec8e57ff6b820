package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: the callbacks of an ad load; the stand-in only ever calls
 * failedToReceiveAd.
 */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
