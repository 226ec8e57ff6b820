package com.welmevan.animal.collections.ads;

import c.d.c.S;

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
            RingtonePlayer.getInstance().applyPause();
            InterstitialAdManager ad = this.manager;
            ad.new AdShowWaitTimer(ad.retryDelay, manager.retryDelayShort).start();
            PrefsManager p = PrefsManager.getInstance();
            if (!p.isSupportIronsrc() || !S.a()) {
                if (p.isRandomAds())
                    manager.showAdmobFirst();
                else if (manager.interEnabled)
                    manager.showAppLovinFirst();
                else if (S.a())
                    S.c();
            } else {
                S.c();
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "error: ");
        }
    }
}
