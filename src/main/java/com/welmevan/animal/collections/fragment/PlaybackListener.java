/*
 * Maps player state changes onto the fragment's UI: starting an online ringtone keeps the screen
 * on and shows the row's progress indicator, while playing, stopping and errors hide it. Only stop
 * clears the keep-screen-on flag, and pause and resume do nothing.
 */
package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.model.Ringtone;

class PlaybackListener implements RingtonePlayer.StateListener {
    final BaseListFragment fragment;

    PlaybackListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(Ringtone ringtone) {
        // A ringtone that is not online starts without the progress indicator and without keeping
        // the screen on.
        if (ringtone != null && ringtone.isOnline()) {
            this.fragment.getHostActivity().keepScreenOn();
            this.fragment.showItemProgress();
        }

    }

    @Override
    public void onPlaying(Ringtone ringtone) {
        this.fragment.hideItemProgress();
    }

    @Override
    public void onStop(Ringtone ringtone) {
        this.fragment.getHostActivity().clearKeepScreenOn();
        this.fragment.hideItemProgress();
    }

    @Override
    public void onError(Ringtone ringtone) {
        this.fragment.hideItemProgress();
    }

    @Override
    public void onPause(Ringtone ringtone) {
    }

    @Override
    public void onResume(Ringtone ringtone) {
    }
}
