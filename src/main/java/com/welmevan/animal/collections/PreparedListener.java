/*
 * Starts a ringtone once its asynchronous prepare finishes, after cancelling the prepare timeout.
 * It starts only while the player is still active and the connectivity check does not abort. A
 * pause or stop issued during the prepare clears active, so the prepared audio stays silent.
 */
package com.welmevan.animal.collections;

import android.media.MediaPlayer;

import com.welmevan.animal.collections.model.Ringtone;

class PreparedListener  implements MediaPlayer.OnPreparedListener  {
  final  RingtonePlayer.PrepareRunnable prepareRunnable;
  final  RingtonePlayer player;
  final  BaseActivity activity;
  final  Ringtone ringtone;
  PreparedListener(RingtonePlayer.PrepareRunnable prepareRunnable, RingtonePlayer player, BaseActivity activity, Ringtone ringtone) {
    this.prepareRunnable = prepareRunnable;
    this.player = player;
    this.activity = activity;
    this.ringtone = ringtone;
  }
    
  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    RingtonePlayer.PlaybackTimer.cancelTimer();
    if (this.player.isActive() && (!this.prepareRunnable.shouldAbort(this.activity, this.player, this.ringtone)))
        this.player.startPlaying();
  }
}
