/*
 * Runnable that MainActivity.showToast posts to the UI thread. It shows a toast for a string
 * resource id with the given duration.
 */
package com.welmevan.animal.collections;

import android.widget.Toast;

import com.welmevan.animal.collections.network.RingtoneUtils;

class ToastRunnable implements Runnable {

    final MainActivity activity;
    final int messageId;
    final int duration;

    ToastRunnable(MainActivity activity, int messageId, int duration) {
        this.activity = activity;
        this.messageId = messageId;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            // Uses the application context. A failure is logged with this class's name and is not
            // rethrown, so it cannot propagate out of run() on the UI thread.
            Toast.makeText(activity.getApplicationContext(), messageId, duration).show();
        } catch (Exception e) {
            RingtoneUtils.logError(e, ToastRunnable.class.getSimpleName()+".showToast() had an error");
        }
    }
}
