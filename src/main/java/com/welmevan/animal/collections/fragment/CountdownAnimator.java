/*
 * Counts down on a timer, stepping the given icon through three numbered drawables, then restores
 * the normal icon and asks the fragment to preload the next item.
 */
package com.welmevan.animal.collections.fragment;

import android.os.CountDownTimer;
import android.widget.ImageView;

import com.welmevan.animal.collections.R;

class CountdownAnimator extends CountDownTimer {
    final ImageView icon;
    final BaseListFragment fragment;

    /**
     * Starts at 3 and drops by one each tick, so ticks one, two and three show 3, 2 and 1; any
     * later tick still shows 1 because every value below 2 falls to the last branch.
     */
    int remainingTicks = 3;

    CountdownAnimator(BaseListFragment fragment, long millisInFuture, long countDownInterval, ImageView icon) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.icon = icon;
    }

    @Override
    public void onFinish() {
        // Runs only when the timer expires, not after cancel, so the icon is reset before the next
        // item is preloaded.
        this.icon.setImageResource(R.drawable.icon_normal);
        this.fragment.preloadNextItem();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int drawableRes;
        if (this.remainingTicks == 3) {
            drawableRes = R.drawable.icon_ringtone_3;
        } else if (this.remainingTicks == 2) {
            drawableRes = R.drawable.icon_ringtone_2;
        } else {
            drawableRes = R.drawable.icon_ringtone_1;
        }

        this.icon.setImageResource(drawableRes);
        --this.remainingTicks;
    }
}
