/*
 * Delivers one playback event from RingtonePlayer to its listeners, chosen by the action string. A
 * null action means start, while "playing", "pause", "stop", "Resume" and "error" map to the
 * matching stateListener callbacks, matched case-sensitively.
 */
package com.welmevan.animal.collections;

import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.analytics.AnalyticsTracker;

class PlaybackEventRunnable implements Runnable {
    final String action;
    final RingtonePlayer host;
    final Ringtone ringtone;

    PlaybackEventRunnable(RingtonePlayer host, String action, Ringtone ringtone) {
        this.host = host;
        this.action = action;
        this.ringtone = ringtone;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (host.stateListener != null) {
            if (action == null) {
                host.stateListener.onStart(ringtone);
            } else if ("playing".equals(action)) {
                host.stateListener.onPlaying(ringtone);
            } else if ("pause".equals(action)) {
                host.stateListener.onPause(ringtone);
            } else if ("stop".equals(action)) {
                // "stop" first marks the player's current ringtone as played to the end and counts
                // the play, then calls onStop with the captured ringtone.
                host.ringtone.setCurrentPosition(host.ringtone.getDuration());
                AnalyticsTracker.getInstance().trackPlayCount(host.ringtone);
                host.stateListener.onStop(ringtone);
            } else if ("Resume".equals(action)) {
                host.stateListener.onResume(ringtone);
            } else if ("error".equals(action)) {
                host.stateListener.onError(ringtone);
            }
        }
        // "finish" goes to ringtoneListener separately, so it is delivered even when stateListener
        // is null.
        if ("finish".equals(action) && host.ringtoneListener != null) {
            host.ringtoneListener.onChanged(ringtone);
        }
    }
}
