/*
 * Hides the detail screen's setting panel with GONE only when the animation ends, so the panel
 * stays visible while it animates and leaves the layout afterwards.
 */
package com.welmevan.animal.collections;

import android.view.View;
import android.view.animation.Animation;

class AnimationHideListener implements Animation.AnimationListener {
    final DetailActivity host;

    AnimationHideListener(DetailActivity host) {this.host = host;}

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        host.settingPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
