/*
 * A Runnable that restarts the player's MediaPlayer, marks it started and rereads its duration,
 * then calls notifyPlaying and refreshStatus in that order.
 */
package com.welmevan.animal.collections;

class PlayerResumeTask implements Runnable {
    final RingtonePlayer player;

    PlayerResumeTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.mediaPlayer.start();
        this.player.started = true;
        this.player.duration = this.player.mediaPlayer.getDuration();
        this.player.notifyPlaying();
        this.player.refreshStatus();
    }
}
