package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK: every load answers "no ad" through the listener, on the main
 * looper. No network.
 */
public class AppLovinAdService {
    /** AppLovin's error code for "no ad to show". */
    public static final int NO_FILL = 204;

    /**
     * Ignores the size and never fetches; it always posts NO_FILL.
     */
    public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(NO_FILL));
    }
}
