package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Stand-in for the IronSource SDK: every banner or interstitial load answers "no ads to show"
 * through the listener, on the main looper, and no interstitial is ever ready. No network.
 */
public class IronSource {
    private static InterstitialListener interstitialListener;

    public enum AD_UNIT {INTERSTITIAL, BANNER}

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        final BannerListener listener = banner.getBannerListener();
        if (listener != null) {
            post(() -> listener.onBannerAdLoadFailed(noAds()));
        }
    }

    /**
     * Does nothing, while the SDK destroys the banner so that it cannot be reused.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            post(() -> listener.onInterstitialAdLoadFailed(noAds()));
        }
    }

    /**
     * Always reports a failed show, while the SDK shows a ready ad and calls
     * onInterstitialAdOpened.
     */
    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            post(() -> listener.onInterstitialAdShowFailed(noAds()));
        }
    }

    private static IronSourceError noAds() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
