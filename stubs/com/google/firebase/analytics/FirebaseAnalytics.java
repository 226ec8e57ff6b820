package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: keeps each event and screen it is given in memory and logs it.
 * No network.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** What was logged, oldest first: "event name params" or "screen name". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name is kept, while the SDK drops events whose names break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        record("event " + name + " " + params);
    }

    /**
     * Works from any thread, while the SDK ignores calls made off the main thread.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        record("screen " + screenName);
    }

    private void record(String entry) {
        events.add(entry);
        Log.i(TAG, entry);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
        public static final String GROUP_ID = "group_id";
    }
}
