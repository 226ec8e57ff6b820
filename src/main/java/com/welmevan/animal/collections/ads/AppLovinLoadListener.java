/*
 * Receives AppLovin load results and keeps the manager's appLovinAd in step: a received ad is
 * stored for later display, and a failure clears it so isAppLovinReady reports false.
 */
package com.welmevan.animal.collections.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.welmevan.animal.collections.network.RingtoneUtils;

/**
 * Listener for AppLovin ad loading.
 */
class AppLovinLoadListener implements AppLovinAdLoadListener {
	final InterstitialAdManager manager;
	
	AppLovinLoadListener(InterstitialAdManager adManager) {
		manager = adManager;
	}
	
	public void adReceived(AppLovinAd ad) {
		// Save ad so we can show it when the user is ready.
		manager.appLovinAd = ad;
		RingtoneUtils.logErrorMessage( "AppLovin adReceived");
	}
	
	public void failedToReceiveAd(int errorCode) {
		manager.appLovinAd = null;
		RingtoneUtils.logErrorMessage("applovin failedToReceiveAd");
	}
}
