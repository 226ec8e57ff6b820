package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): the callbacks an ad reports to; the
 * stand-in only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
