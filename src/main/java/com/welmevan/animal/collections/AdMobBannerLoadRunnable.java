/*
 * Wraps the host's loadAdMobBanner call in a Runnable, so the banner load can be run later by
 * whatever thread or queue runs it.
 */
package com.welmevan.animal.collections;

/**
 * Runnable that loads the AdMob banner on the host activity when it runs.
 */
class AdMobBannerLoadRunnable implements Runnable {
    final BannerAdActivity host;

    AdMobBannerLoadRunnable(BannerAdActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.loadAdMobBanner();
    }
}
