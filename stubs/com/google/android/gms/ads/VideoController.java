package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API): the video of a native ad.
 */
public abstract class VideoController {
    public abstract boolean hasVideoContent();

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    /**
     * The SDK's callbacks also have onVideoStart, onVideoPlay, onVideoPause and onVideoMute.
     */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
