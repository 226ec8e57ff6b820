/*
 * A Runnable that makes the player's progress bar visible and starts its progress updates, doing
 * nothing when the player has no bar; any exception is printed and swallowed.
 */
package com.welmevan.animal.collections;

import android.view.View;

class ShowProgressTask implements Runnable {
    final RingtonePlayer player;

    ShowProgressTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            if (this.player.progressBar != null) {
                this.player.progressBar.setVisibility(View.VISIBLE);
                this.player.startProgressUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
