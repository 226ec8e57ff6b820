package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): video options for native ads, which the
 * stand-in never shows.
 */
public class VideoOptions {
    public static class Builder {
        /**
         * The flag is dropped, while the SDK's builder keeps it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
