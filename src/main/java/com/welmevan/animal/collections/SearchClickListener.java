/*
 * Handles the top search button: stops RingtonePlayer, then opens SearchActivity with the default
 * transition and no search key.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final MainActivity activity;

    SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        RingtonePlayer.getInstance().stop();
        Intent i = new Intent(activity, SearchActivity.class);
        activity.startActivity(i);
    }
}
