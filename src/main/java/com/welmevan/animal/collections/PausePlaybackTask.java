package com.welmevan.animal.collections;

class PausePlaybackTask implements Runnable {
    final RingtonePlayer player;

    PausePlaybackTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        RingtonePlayer ringtonePlayer;
        // Does nothing unless playing. started is cleared before the MediaPlayer is paused.
        if (this.player.isPlaying()) {
            ringtonePlayer = this.player;
            ringtonePlayer.started = false;
            ringtonePlayer.mediaPlayer.pause();
        }
    }
}
