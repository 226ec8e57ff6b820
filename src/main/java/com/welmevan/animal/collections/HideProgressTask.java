package com.welmevan.animal.collections;

import android.view.View;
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
        // On the detail page the bar is left as is. Elsewhere it is reset to 0 and hidden.
        if (!this.player.isDetailPage) {
            this.progressBar.setProgress(0);
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
