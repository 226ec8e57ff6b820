/*
 * Mirrors RingtonePlayer state changes onto the detail screen. Online ringtones get progress and
 * keep-screen-on at start. Playing binds the seek bar and status icon, shows the equalizer and
 * posts the progress updater. Pause stops the equalizer, and stop or error hides the progress.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.welmevan.animal.collections.model.Ringtone;

class PlayerStateListener implements RingtonePlayer.StateListener {
    final DetailActivity host;

    PlayerStateListener(DetailActivity host) {
        this.host = host;
    }

    @Override
    public void onStart(Ringtone ringtone) {
        // Only online ringtones show progress and keep the screen on; a null ringtone gets
        // neither.
        if (ringtone != null && ringtone.isOnline()) {
            host.keepScreenOn();
            host.showProgress();
        }
    }

    @Override
    public void onPlaying(Ringtone ringtone) {
        host.hideProgress();
        host.startPlaybackTimer();
        host.player.bindViews(host.seekBar, host.playingStatusIcon);
        host.showEqualizer();
        // Without a handler the updater is never posted. An exception while posting is printed and
        // the rest of the playing setup has already run.
        if (host.handler != null) {
            try {
                host.progressUpdater.resetDuration();
                // The cached length is cleared for the new ringtone, then the updater is posted now
                // and again after 300 ms.
                host.handler.post(host.progressUpdater);
                host.handler.postDelayed(host.progressUpdater, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop(Ringtone ringtone) {
        // This releases the keep-screen-on that onStart set for online ringtones.
        host.clearKeepScreenOn();
        host.hideProgress();
        host.seekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause(Ringtone ringtone) {
        host.stopEqualizer();
    }

    @Override
    public void onResume(Ringtone ringtone) {
        // Resume rebinds the views but does not restart the equalizer that onPause stopped.
        host.player.bindViews(host.seekBar, host.playingStatusIcon);
    }

    @Override
    public void onError(Ringtone ringtone) {
        host.hideProgress();
    }
}
