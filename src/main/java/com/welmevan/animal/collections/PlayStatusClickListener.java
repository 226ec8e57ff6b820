/*
 * Handles taps on the detail screen's play-status control, and does nothing while the host has no
 * current ringtone. A ringtone different from the one the player holds is started through the
 * player. The ringtone the player already holds is paused or resumed instead. All state read or
 * changed lives in the host's package-visible fields.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.welmevan.animal.collections.network.RingtoneUtils;

class PlayStatusClickListener implements View.OnClickListener {
    final DetailActivity host;

    PlayStatusClickListener(DetailActivity host) { this.host = host; }

    @Override
    public void onClick(View v) {
        if (host.currentRingtone != null) {
            // Starts at 0, so a failed parse logs ringtone 0.
            int ringtoneId = 0;
            try {
                host.hideSettingPanel();
                // Integer.valueOf throws on a non-numeric id, and the catch logs it.
                ringtoneId = Integer.valueOf(host.currentRingtone.getId());
                // Tapping the ringtone already loaded toggles pause or resume instead of
                // restarting playback.
                if (host.player.getRingtoneId() != ringtoneId) {
                    // The id is stored before play starts, so a second tap on the same ringtone
                    // takes the toggle branch even while that ringtone is still loading.
                    host.player.setRingtoneId(ringtoneId);
                    host.showProgress();
                    host.player.play(host.currentRingtone, host, host.seekBar, host.playingStatusIcon, null);
                } else {
                    // Rebinding before the toggle points progress and status updates at this
                    // screen's seek bar and icon, whatever views the player was last bound to.
                    // List rows also call bindViews on the shared player.
                    host.player.bindViews(host.seekBar, host.playingStatusIcon);
                    host.hideProgress();
                    host.player.togglePlayPause();
                }
            } catch (Exception e) {
                RingtoneUtils.logError(e, "Ringtones", "error item click at ringtone:" + ringtoneId);
            }
        }
    }
}
