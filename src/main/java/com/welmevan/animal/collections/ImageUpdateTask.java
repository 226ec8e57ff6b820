/*
 * A Runnable that, when run, sets one ImageView's image and background to two resource ids
 * captured at construction, so both changes can be queued and applied later as one step.
 */
package com.welmevan.animal.collections;

import android.widget.ImageView;

class ImageUpdateTask implements Runnable {
    final RingtonePlayer player;
    final int imageRes;
    final ImageView imageView;
    final int backgroundRes;

    ImageUpdateTask(RingtonePlayer player, ImageView imageView, int imageRes, int backgroundRes) {
        this.player = player;
        this.imageView = imageView;
        this.imageRes = imageRes;
        this.backgroundRes = backgroundRes;
    }

    @Override
    public void run() {
        this.imageView.setImageResource(this.imageRes);
        this.imageView.setBackgroundResource(this.backgroundRes);
    }
}
