/*
 * Turns a tap on a setting view into an action, with the view's tag choosing the CollectionKind
 * and RINGTONE as the default. Favorite toggles at once. Other kinds need a connection when the
 * ringtone is online. Playback then pauses, the kind is stored in the static pendingAction, and
 * either the question dialog opens or the action is requested.
 */
package com.welmevan.animal.collections;

import android.view.View;

import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.types.CollectionKind;
import com.welmevan.animal.collections.network.NetworkUtils;

class SetRingtoneClickListener implements View.OnClickListener {
    final DetailActivity host;

    SetRingtoneClickListener(DetailActivity host) {this.host = host;}

    @Override
    public void onClick(View v) {
        CollectionKind settingType = (CollectionKind) v.getTag();
        if (settingType == null) {
            settingType = CollectionKind.RINGTONE;
        }
        // This check comes first, so with no current ringtone even FAVORITE only logs an error
        // event.
        if (host.currentRingtone == null) {
            Analytics
                    .getInstance()
                    .logEvent("SetRingtoneError", 1);
            return;
        }
        if (settingType == CollectionKind.FAVORITE) {
            host.toggleFavorite();
            return;
        }
        if (host.currentRingtone.isOnline()
                && !NetworkUtils.isConnected(host.getApplicationContext())) {
            host.showMessage(R.string.msg_toast_connect_network);
            return;
        }
        if (RingtonePlayer.getInstance().isPlaying()) {
            RingtonePlayer.getInstance().pause();
        }
        host.ringtoneSet = false;
        DetailActivity.pendingAction = settingType;
        // Once interstitialShown is true, the user gets the question dialog instead of the action
        // running directly.
        if (host.interstitialShown) {
            host.showQuestionDialog();
        } else {
            host.requestAction(settingType);
        }
    }
}
