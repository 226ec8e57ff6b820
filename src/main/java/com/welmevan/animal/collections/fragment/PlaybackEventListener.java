/*
 * Forwards each player change notification to the fragment, which starts its play countdown; the
 * ringtone passed in is not used.
 */
package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.model.Ringtone;

class PlaybackEventListener implements RingtonePlayer.RingtoneListener {
    final BaseListFragment fragment;

    PlaybackEventListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Ringtone ringtone) {
        this.fragment.startPlayCountdown();
    }
}
