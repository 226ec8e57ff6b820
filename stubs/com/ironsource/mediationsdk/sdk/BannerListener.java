package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Stand-in for the IronSource SDK: the banner callbacks the app implements; the stand-in only
 * ever calls onBannerAdLoadFailed.
 */
public interface BannerListener {
    /**
     * The SDK's listener also has onBannerAdScreenPresented, onBannerAdScreenDismissed and
     * onBannerAdLeftApplication.
     */
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdClicked();
}
