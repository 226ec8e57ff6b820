package com.welmevan.animal.collections;

import android.widget.ProgressBar;

class HideProgressTask implements Runnable {
    final RingtonePlayer player;
    final ProgressBar progressBar;

    HideProgressTask(RingtonePlayer player, ProgressBar progressBar) {
        this.player = player;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        // On the detail page the bar is left as is. Elsewhere it is reset to 0 and hidden (8 is
        // GONE).
        if (!this.player.isDetailPage) {
            this.progressBar.setProgress(0);
            this.progressBar.setVisibility(8);
        }
    }
}
