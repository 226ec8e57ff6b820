package com.welmevan.animal.collections;

import com.welmevan.animal.collections.api.ApiConfig;

/**
 * Runs on the player's worker thread. A stop or reset failure is ignored so setDataSource() still
 * runs, using activeStorage followed by the ringtone URL; its failure is reported as a play error.
 */
class ResetAndPrepareTask implements Runnable {
    final RingtonePlayer.PrepareTask task;
    final RingtonePlayer player;
    ResetAndPrepareTask(RingtonePlayer.PrepareTask task, RingtonePlayer player) {
      this.task = task;
      this.player = player;
    }
    
    @Override
    public void run() {
    try {
        // Stopped here, on the worker thread, rather than on the retry task's pool thread.
        if (this.player.mediaPlayer.isPlaying()) {
            this.player.mediaPlayer.stop();
        }
        this.player.mediaPlayer.reset();
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      try {
        this.player.mediaPlayer.setDataSource(ApiConfig.activeStorage + this.player.ringtone.getUrl());
        this.player.mediaPlayer.prepareAsync();
      } catch (Exception exception) {
        this.player.handleError(ApiConfig.activeStorage + this.player.ringtone.getUrl(), exception);
      } 
    }
  }
