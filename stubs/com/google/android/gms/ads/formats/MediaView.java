package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): the empty view that would show a native
 * ad's image or video.
 */
public class MediaView extends FrameLayout {
    /**
     * The SDK's MediaView can also be built from a Context alone.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
