/*
 * Handles confirmation of deleting the current ringtone. It stops playback, deletes the file with
 * a DeleteCallback for the message, and drops both shared caches. It then marks the ringtone
 * online with an empty file, tells every callback registered with both adapters, closes the detail
 * screen and logs the event.
 */
package com.welmevan.animal.collections;

import android.content.DialogInterface;

import com.welmevan.animal.collections.adapter.RingtoneAdapter;
import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.network.RingtoneUtils;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DetailActivity host;

    DeleteConfirmListener(DetailActivity host) { this.host = host;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RingtonePlayer.getInstance().stop();
        RingtoneUtils.deleteMediaFile(
                host.getApplicationContext(),
                host.currentRingtone.getFile(),
                new DeleteCallback(host));
        // clear download cache
        RingtoneUtils.downloadCache = null;
        RingtoneUtils.onlineCache = null;
        // update ui
        host.currentRingtone.online(true).file("");
        for (ResultCallback callback :
                RingtoneAdapter.getCallbacks()) {
            callback.onResult(new KeyedValue<>(
                    "UpdateDownload",
                    host.currentRingtone));
        }
        for (ResultCallback callback :
                RingtoneRecyclerAdapter.getCallbacks()) {
            callback.onResult(new KeyedValue<>(
                    "UpdateDownload",
                    host.currentRingtone));
        }
        // finish is called right after the delete call returns, in the same click.
        host.finish();
        Analytics.getInstance().logEvent("DeleteRingtone", 1);
    }
}
