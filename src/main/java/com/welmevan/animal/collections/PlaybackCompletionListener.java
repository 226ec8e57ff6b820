/*
 * When playback ends, reports "stop" and then "finish" to the host player before stopping it, so
 * listeners see the completed state first.
 */
package com.welmevan.animal.collections;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingtonePlayer host;

    PlaybackCompletionListener(RingtonePlayer host) {
        this.host = host;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        host.notifyState("stop");
        host.notifyState("finish");
        host.stop();
    }
}
