/*
 * Runs the countdown before the detail screen moves to the next ringtone. Each tick swaps the
 * title-bar icon to 3, 2 and then 1, and when the timer finishes the icon is reset and host.goNext
 * is called. The image shown is chosen from a tick counter kept here, not from
 * millisUntilFinished.
 */
package com.welmevan.animal.collections;

import android.os.CountDownTimer;
import android.widget.ImageView;

class NextRingtoneCountdown extends CountDownTimer {
    final  DetailActivity host;
    /**
     * Counts 3, 2, 1. Any tick after the third keeps the 1 image.
     */
    int remainingTicks = 3;
    final  ImageView iconView;


    /**
     * The two durations go straight to CountDownTimer and decide how many ticks occur.
     * remainingTicks is never reset, so a restart needs a new object to begin again at 3.
     */
    NextRingtoneCountdown(DetailActivity host, long millisInFuture, long countDownInterval,
                   ImageView iconView) {
        super(millisInFuture, countDownInterval);
        this.host = host;
        this.iconView = iconView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (remainingTicks == 3) {
            iconView.setImageResource(R.drawable.icon_next_title_bar_3);
        } else if (remainingTicks == 2) {
            iconView.setImageResource(R.drawable.icon_next_title_bar_2);
        } else {
            iconView.setImageResource(R.drawable.icon_next_title_bar_1);
        }
        remainingTicks--;
    }

    @Override
    public void onFinish() {
        iconView.setImageResource(R.drawable.icon_next_title_bar);
        // The icon is reset before moving on, so the next screen starts from the plain icon.
        host.goNext();
    }
}
