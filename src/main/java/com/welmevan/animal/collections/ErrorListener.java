/*
 * Handles a MediaPlayer error during a ringtone prepare. It first cancels the prepare timeout. If
 * the player still counts as playing and the connectivity check does not abort, it starts the
 * retry path, which switches storage host. Any exception raised here goes to the player's error
 * handler, together with the source captured when the prepare began.
 */
package com.welmevan.animal.collections;

import android.media.MediaPlayer;

import com.welmevan.animal.collections.model.Ringtone;

class ErrorListener  implements MediaPlayer.OnErrorListener  {
  final  RingtonePlayer.PrepareRunnable prepareRunnable;
  final  RingtonePlayer player;
  final  BaseActivity activity;
  final  Ringtone ringtone;
  final  String sourcePath;
  ErrorListener(RingtonePlayer.PrepareRunnable prepareRunnable, RingtonePlayer player, BaseActivity activity, Ringtone ringtone, String sourcePath) {
    this.prepareRunnable = prepareRunnable;
    this.player = player;
    this.activity = activity;
    this.ringtone = ringtone;
    this.sourcePath = sourcePath;
  }
    
  @Override
  public boolean onError(final MediaPlayer mp, int what, int extra) {    
    try {
      RingtonePlayer.PlaybackTimer.cancelTimer();
      if (this.player.isPlaying() && (!this.prepareRunnable.shouldAbort(this.activity, this.player, this.ringtone)))
        RingtonePlayer.prepareRingtone(); 
    } catch (Exception exception) {
      this.player.handleError(this.sourcePath, exception);
    } 
    // Returning true tells MediaPlayer the error was handled, so its completion listener is not
    // called for this error.
    return true;
  }
}
