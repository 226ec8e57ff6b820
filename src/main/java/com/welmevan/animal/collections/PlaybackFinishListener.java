/*
 * Handles the player's change callback on the detail screen. It stops the equalizer and resets the
 * time label and seek bar. Only when the host reports a next ringtone does it start the host's
 * next-ringtone countdown.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.welmevan.animal.collections.model.Ringtone;

class PlaybackFinishListener implements RingtonePlayer.RingtoneListener {
    final DetailActivity host;


    PlaybackFinishListener(DetailActivity host) {this.host = host;}

    @Override
    public void onChanged(Ringtone ringtone) {
        // A changed ringtone resets the elapsed time label and seek bar to zero. Blinking happens
        // only when there is a next ringtone.
        host.stopEqualizer();
        host.currentTimeLabel.setText(R.string.empty_time);
        host.seekBar.setVisibility(View.VISIBLE);
        host.seekBar.setProgress(0);
        if (host.hasNextRingtone()) {
            host.startNextCountdown();
        }
    }
}
