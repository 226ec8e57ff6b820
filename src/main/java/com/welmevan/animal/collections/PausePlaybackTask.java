/*
 * A Runnable that pauses the player's MediaPlayer only while it is playing, clearing the started
 * flag first.
 */
package com.welmevan.animal.collections;

class PausePlaybackTask implements Runnable {
    final RingtonePlayer player;

    PausePlaybackTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (this.player.isPlaying()) {
            this.player.started = false;
            this.player.mediaPlayer.pause();
        }
    }
}
