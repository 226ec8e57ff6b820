/*
 * Counts down and refreshes MainActivity's more-apps bubble on every tick and once more when it
 * finishes. scheduleBubbleUpdate starts it for 5 s with 1 s steps.
 */
package com.welmevan.animal.collections;

import android.os.CountDownTimer;

class BubbleUpdateTimer extends CountDownTimer {

    final MainActivity activity;

    BubbleUpdateTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.updateBubbleNotify();
    }

    @Override
    public void onFinish() {
        activity.updateBubbleNotify();
    }
}
