package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): there is nothing to start, and no network.
 */
public class MobileAds {
    /**
     * Ignores both arguments, which the SDK uses to initialize itself.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
