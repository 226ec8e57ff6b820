/*
 * Stops and resets the host's MediaPlayer, logging any exception, such as one from a player in the
 * wrong state, instead of letting it propagate.
 */
package com.welmevan.animal.collections;

import com.welmevan.animal.collections.network.RingtoneUtils;

class StopPlayerRunnable implements Runnable {
    final RingtonePlayer host;

    StopPlayerRunnable(RingtonePlayer host) {
        this.host = host;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            host.mediaPlayer.stop();
            host.mediaPlayer.reset();
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }
}
