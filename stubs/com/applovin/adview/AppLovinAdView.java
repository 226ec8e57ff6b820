/*
 * Unlike AppLovin's view, loadNextAd fetches nothing: it posts failedToReceiveAd(NO_FILL) to the
 * main looper, and only if a listener is set.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;

/**
 * Stand-in for the AppLovin SDK: an empty banner view. Every load answers "no ad" through the
 * listener, on the main looper. No network.
 */
public class AppLovinAdView extends RelativeLayout {
    private AppLovinAdLoadListener adLoadListener;

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    public void loadNextAd() {
        final AppLovinAdLoadListener listener = adLoadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(AppLovinAdService.NO_FILL));
        }
    }

    public void destroy() {
    }
}
