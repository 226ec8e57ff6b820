/*
 * A Runnable that starts playback on the RingtonePlayer instance and reads the duration. It then
 * clears the ringtone's loading flag, stores that duration on the ringtone and refreshes the
 * status.
 */
package com.welmevan.animal.collections;

class PlayerStartTask implements Runnable {
    final RingtonePlayer player;

    PlayerStartTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        RingtonePlayer.getInstance().mediaPlayer.start();
        this.player.duration = this.player.mediaPlayer.getDuration();
        this.player.ringtone.setLoading(false).setDuration(this.player.duration);
        this.player.refreshStatus();
    }
}
