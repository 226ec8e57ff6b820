/*
 * Logs the outcome of loading the detail screen's native ad, either success or the failure error
 * code. It changes no views and does not retry.
 */
package com.welmevan.animal.collections;

import com.google.android.gms.ads.AdListener;
import com.welmevan.animal.collections.network.RingtoneUtils;

class NativeAdListener extends AdListener {
    final DetailActivity host;

    NativeAdListener(DetailActivity host) {this.host = host;}

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        RingtoneUtils.logErrorMessage("load detail native ad success");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        RingtoneUtils.logErrorMessage("load native failed: " + errorCode);
    }
}
