/*
 * Binds a BaseActivity, a string resource and a toast duration together, so that a toast can be
 * shown later from a queued Runnable.
 */
package com.welmevan.animal.collections;

import android.widget.Toast;

import com.welmevan.animal.collections.network.RingtoneUtils;

/**
 * Shows a toast with the given string resource and length using the application context. Failures
 * are logged rather than thrown to the posting thread.
 */
class BaseActivityToastRunnable implements Runnable {
    final BaseActivity activity;
    final int messageRes;
    final int duration;
    BaseActivityToastRunnable(BaseActivity activity, int messageRes, int duration) {
      this.activity = activity;
      this.messageRes = messageRes;
      this.duration = duration;
    }
    
    @Override
    public void run() {
      try {
        // The application context is fetched from the activity only when the runnable runs, not
        // when it is built. The duration is passed through unchanged, so it should be
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(this.activity.getApplicationContext(), this.messageRes, this.duration).show();
      } catch (Exception exception) {
        RingtoneUtils.logError(exception, BaseActivityToastRunnable.class.getSimpleName() + ".showToast() had an error");
      } 
    }
  }
