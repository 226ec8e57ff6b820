/*
 * Half-second delay that ActionReceiver starts for "AskSatisfyRingtone". Its ticks do nothing, and
 * when it finishes it starts the DialogSatisfy activity.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.os.CountDownTimer;

import com.welmevan.animal.collections.dialogs.DialogSatisfy;

class SatisfyDialogTimer extends CountDownTimer {

    final MainActivity.ActionReceiver receiver;

    SatisfyDialogTimer(MainActivity.ActionReceiver receiver, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.receiver = receiver;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Reaches the activity through the receiver's mainActivity field, because a
        // BroadcastReceiver is not a Context and cannot start activities itself.
        Intent intent = new Intent(receiver.mainActivity, DialogSatisfy.class);
        receiver.mainActivity.startActivity(intent);
    }
}
