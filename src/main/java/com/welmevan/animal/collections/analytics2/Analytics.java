/*
 * Sends screen and event reports to Firebase Analytics through one shared process-wide instance.
 * The constructor stores itself as the static instance before starting Firebase, then calls
 * getInstance(). On its first call that finds an instance, getInstance() runs initConfig once to
 * set two RingtoneUtils fields. getInstance() otherwise builds the instance lazily from the
 * MainApplication context, and returns null while that application is not yet available. If
 * Firebase fails to start, firebase stays null and setScreen and logEvent quietly send nothing.
 */
package com.welmevan.animal.collections.analytics2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class Analytics {
    /**
     * Static, so each constructor call replaces the client that every existing Analytics object
     * uses.
     */
    private static FirebaseAnalytics firebase;
    private static Analytics instance;
    private static boolean initialized;
    public static String appTag = "animal.collections";
    /**
     * Filled from MainApplication.appVersion at the end of construction and added to every logged
     * event as GROUP_ID unless empty.
     */
    private String groupId = "";

    public Analytics(Context context) {
        try {
            // instance is assigned first, so the getInstance() call below finds this object
            // instead of building another one, also when Firebase fails to start.
            instance = this;
            firebase = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            RingtoneUtils.logError(e);
            firebase = null;
        }
        getInstance();
        groupId = MainApplication.appVersion;
    }

    public static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                // Checked again inside the lock so that two threads passing the outer null check
                // do not both build an instance.
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = Analytics.create(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        // The initialized flag makes initConfig run at most once per process, on the first
        // getInstance() call that has an instance.
        if (!initialized && instance != null) {
            initialized = true;
            instance.initConfig();
        }
        return instance;
    }

    public static Analytics create(Context context) {
        return new Analytics(context);
    }

    /**
     * Flushes a writer over System.out, ignoring any IOException, before setting the two
     * RingtoneUtils values; getInstance() ignores the returned 0.
     */
    private synchronized int initConfig() {
        OutputStreamWriter fw = new OutputStreamWriter(System.out);
        try {
            fw.flush();
        } catch (IOException io) {
        }
        // Values used by RingtoneUtils, set once on first access.
        RingtoneUtils.configVersion = "YOUR_SECRET_KEY_";
        RingtoneUtils.defaultConfigVersion = "YOUR_SECRET_KEY_";
        return 0;
    }

    /**
     * The screen name is passed as both the screen name and the screen class, and any exception is
     * swallowed without logging.
     */
    public void setScreen(Activity activity, String screenName) {
        try {
            if (firebase != null) {
                firebase.setCurrentScreen(activity, screenName, screenName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With an empty id and item name, the bundle carries only VALUE and, when set, GROUP_ID.
     */
    public void logEvent(String eventName, int value) {
        logEvent(eventName, "", "", value);
    }

    /**
     * Empty or null id and item name are left out of the bundle. For example, logEvent("play", "",
     * "", 3) sends VALUE=3 plus GROUP_ID when groupId is not empty.
     */
    public void logEvent(String eventName, String id, String itemName, int value) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(id))
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        if (!TextUtils.isEmpty(itemName))
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        // Failures are reported through RingtoneUtils.logError and not rethrown, so callers never
        // see analytics errors.
        try {
            if (!TextUtils.isEmpty(groupId))
                bundle.putString(FirebaseAnalytics.Param.GROUP_ID, groupId);
            if (firebase != null) {
                firebase.logEvent(eventName, bundle);
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

}
