/*
 * Five-second countdown started from MainActivity.persistOpenDates. Its ticks do nothing, and when
 * it finishes it may ask the activity to show the update dialog.
 */
package com.welmevan.animal.collections;

import android.os.CountDownTimer;

import com.welmevan.animal.collections.network.RingtoneUtils;

class UpdateDialogTimer extends CountDownTimer {

    final MainActivity activity;

    UpdateDialogTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Shows the dialog only when the latest version code is above 1.
        if (RingtoneUtils.latestVersionCode > 1) {
            // Every app open starts a new timer, and showUpdateDialog's own flag check decides
            // whether a dialog actually appears.
            activity.showUpdateDialog();
        }
    }
}
