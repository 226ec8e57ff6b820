/*
 * Two-minute countdown started by MainActivity.initContent; its ticks do nothing. When it
 * finishes, it sets up background notifications in one of two ways depending on the API level.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.notify.NotificationScheduler;
import com.welmevan.animal.collections.service.NotifyService;

class NotifyServiceTimer extends CountDownTimer {

    final MainActivity activity;

    NotifyServiceTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Below API 23 it starts NotifyService, unless that service is already running. From API
        // 23 it builds the offline notification and schedules the daily job with the application
        // context instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!RingtoneUtils.isServiceRunning(activity, NotifyService.class))
                activity.startService(new Intent(activity, NotifyService.class));
        } else {
            NotificationScheduler.buildOfflineNotification(true);
            NotificationScheduler.scheduleDailyJob(activity.getApplicationContext());
        }
    }
}
