package com.welmevan.animal.collections.ads;

import c.d.c.S;
import c.d.c.f.o;

class InterstitialStateListener implements o {
    final InterstitialAdManager manager;

    InterstitialStateListener(InterstitialAdManager adManager) {
        manager = adManager;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(c.d.c.d.b_2 error) {
    }

    @Override
    public void b() {
        S.b();
    }

    @Override
    public void b(c.d.c.d.b_2 error) {
        manager.proceedWithoutAd();
    }

    @Override
    public void c() {
        manager.adShown = true;
        manager.startWaitingTimer();
    }

    @Override
    public void d() {
        manager.proceedWithoutAd();
    }

    @Override
    public void onInterstitialAdClicked() {
    }
}
