package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): a request carries nothing, as no ad is ever
 * fetched.
 */
public class AdRequest {
    /** The error code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Extras and test devices are dropped, so the request holds nothing.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
