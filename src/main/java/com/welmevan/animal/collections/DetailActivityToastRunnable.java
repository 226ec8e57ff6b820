/*
 * Bound to a DetailActivity, it shows the given string resource as a toast when run. Any failure
 * is logged rather than thrown, just as BaseActivityToastRunnable does.
 */
package com.welmevan.animal.collections;

import android.widget.Toast;

import com.welmevan.animal.collections.network.RingtoneUtils;

class DetailActivityToastRunnable implements Runnable {
    final DetailActivity host;
    final  int messageId;
    final  int duration;

    DetailActivityToastRunnable(DetailActivity host, int messageId, int duration) {
        this.host = host;
        this.messageId = messageId;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(host.getApplicationContext(),
                    messageId,
                    duration).show();
        } catch (Exception e) {
            // The logged text names showToast as the method label, even though the failing call is
            // made from run.
            RingtoneUtils.logError(e, DetailActivityToastRunnable.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
