package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): native ad options, which the stand-in
 * never uses.
 */
public class NativeAdOptions {
    public static class Builder {
        /**
         * The options are dropped, while the SDK's builder keeps them.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
