/*
 * Receives AppLovin banner load results for a BannerAdActivity. A received ad marks the banner
 * ready and shows both the slot layout and the ad container. A failure moves the host on to its
 * next banner source.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class AdLoadListener implements AppLovinAdLoadListener {
    final BannerAdActivity host;

    AdLoadListener(BannerAdActivity host) { this.host = host;}

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        host.adReady = true;
        host.appLovinAdReceived = true;
        host.adLayout.setVisibility(View.VISIBLE);
        host.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Once an AppLovin ad has been received, a later failure leaves the shown ad in place
        // instead of falling back.
        if (!host.appLovinAdReceived) {
            host.loadNextBanner();
        }
    }
}
