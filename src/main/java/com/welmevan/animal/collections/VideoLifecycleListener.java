/*
 * Video lifecycle callback for the detail ad whose only override, video end, just defers to the
 * default behavior; the host is unused.
 */
package com.welmevan.animal.collections;

import com.google.android.gms.ads.VideoController;

class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {
    final DetailActivity host;

    VideoLifecycleListener(DetailActivity host) {this.host = host;}

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
