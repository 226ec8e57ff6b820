/*
 * Sizes the equalizer to the bottom half of the flipper and fits one bar per whole barWidth across
 * it. For example, a 1000×600 px flipper with barWidth 40 gives 25 bars in a 300 px tall view.
 * Before layout both sizes are 0, which gives 0 bars.
 */
package com.welmevan.animal.collections;

import android.widget.RelativeLayout;

class BarLayoutRunnable implements Runnable {
    final DetailActivity host;

    BarLayoutRunnable(DetailActivity host) { this.host = host; }

    @Override
    public void run() {
        int numberOfBars = host.flipper.getWidth() / host.barWidth;
        int viewHeight = host.flipper.getHeight() / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                viewHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        host.equalizerView.setLayoutParams(layoutParams);
        host.equalizerView.setBarCount(numberOfBars);
    }
}
