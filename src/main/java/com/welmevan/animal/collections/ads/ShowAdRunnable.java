/*
 * Runs on the main looper after showIfAllowed posts it: it pauses ringtone playback, starts the
 * ad-open timeout and picks which network shows first.
 */
package com.welmevan.animal.collections.ads;

import com.ironsource.mediationsdk.IronSource;
import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

class ShowAdRunnable implements Runnable {
    final InterstitialAdManager manager;

    ShowAdRunnable(InterstitialAdManager adManager) {
        manager = adManager;
    }

    @Override
    public void run() {
        try {
            RingtonePlayer.getInstance().pause();
            // Cleared so an ad shown by an earlier request does not cancel this wait.
            manager.adShown = false;
            manager.new AdShowWaitTimer(manager.adOpenTimeout, manager.adOpenCheckInterval).start();
            PrefsManager prefs = PrefsManager.getInstance();
            // IronSource goes first when it is enabled and ready. Otherwise random-ads mode tries
            // AdMob first, then AppLovin when enabled, then IronSource if it is ready. When
            // nothing is shown, the timeout started above continues the flow.
            if (!prefs.isSupportIronsrc() || !IronSource.isInterstitialReady()) {
                if (prefs.isRandomAds())
                    manager.showAdmobFirst();
                else if (manager.interEnabled)
                    manager.showAppLovinFirst();
                else if (IronSource.isInterstitialReady())
                    IronSource.showInterstitial();
            } else {
                IronSource.showInterstitial();
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "error: ");
        }
    }
}
