/*
 * Sends a click on any view this listener is attached to into the host detail activity's back
 * handling.
 */
package com.welmevan.animal.collections;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final DetailActivity host;

    BackClickListener(DetailActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onBackPressed();
    }
}
