/*
 * Countdown whose ticks do nothing. When it finishes, it sets the "getfulldata" pref and points
 * ApiConfig at the stored server. It also clears RingtoneUtils.onlineCache and, while the
 * application still needs a refresh, broadcasts "UpdateListView" to update lists.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.os.CountDownTimer;

import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

class FullDataLoadTimer extends CountDownTimer {

    final MainApplication.InitTask callback;
    final PrefsManager prefs;
    final MainApplication application;

    FullDataLoadTimer(
            MainApplication.InitTask callback,
            long millisInFuture,
            long countDownInterval,
            PrefsManager prefs,
            MainApplication application
    ) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
        this.prefs = prefs;
        this.application = application;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        prefs.put("getfulldata", true).clear();
        ApiConfig.getInstance().setDomain(prefs.getServer());
        RingtoneUtils.onlineCache = null;
        // MainActivity.onDestroy clears needsRefresh, so once the main screen is destroyed no list
        // update is broadcast.
        if (application.needsRefresh) {
            // Uses the same action that MainActivity.onResume sends when connectivity returns.
            Intent fullRepositoryReadyIntent = new Intent("UpdateListView");
            application.sendBroadcast(fullRepositoryReadyIntent);
        }
    }

}
