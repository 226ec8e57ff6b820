package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (Fabric): logs each exception it is given. No network.
 */
public class Crashlytics {
    /**
     * Logs to Logcat only and sends nothing.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
