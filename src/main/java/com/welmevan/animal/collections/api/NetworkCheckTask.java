/*
 * Runnable that shows a long toast with the checking-network message through the application
 * context, so it has to run on a thread with a Looper; the throttle passed in is kept in owner.
 */
package com.welmevan.animal.collections.api;

import android.widget.Toast;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.R;

class NetworkCheckTask implements Runnable {

    final HttpLoader.ErrorThrottle owner;

    NetworkCheckTask(HttpLoader.ErrorThrottle owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(MainApplication.getInstance().getApplicationContext(),
                R.string.msg_toast_checking_network,Toast.LENGTH_LONG).show();
    }
}
