package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): holds the image type of native ad assets.
 */
public abstract class NativeAd {
    /**
     * The SDK's Image also has getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
