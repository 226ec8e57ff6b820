/*
 * Click handler that stops any playing ringtone through the shared RingtonePlayer, then opens
 * RequestRingtoneActivity from the search screen using the application context.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.view.View;

class RequestClickListener implements View.OnClickListener {
    final SearchActivity searchActivity;

    RequestClickListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View v) {
        RingtonePlayer.getInstance().stop();
        Intent intent = new Intent(searchActivity.getApplicationContext(), RequestRingtoneActivity.class);
        searchActivity.startActivity(intent);
    }
}
