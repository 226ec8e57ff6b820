/*
 * Receives keyed Ringtone results and, for "UpdateDownload" or "UpdateFavorite" events, copies the
 * online flag and file onto the ringtone at the fragment's current position in its RecyclerView
 * adapter, then redraws that row. It depends on the fragment's shared position field, which the
 * collection click listener sets to -1 to switch these updates off. Errors are logged rather than
 * thrown.
 */
package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

class DownloadUpdateListener implements ResultCallback<Ringtone> {
    final BaseListFragment fragment;
    DownloadUpdateListener(BaseListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResult(KeyedValue<Ringtone> event) {
        try {
            // Skips the event when there is no list, no adapter, or no selected row (position -1).
            if (this.fragment.recyclerView != null && this.fragment.recyclerView.getAdapter() != null && this.fragment.position >= 0) {
                if (event.getKey().equals("UpdateDownload") || event.getKey().equals("UpdateFavorite")) {
                    Ringtone updated = event.getValue();
                    // Assumes the adapter is a RingtoneRecyclerAdapter. Any other adapter throws here and
                    // is caught below.
                    Ringtone item = ((RingtoneRecyclerAdapter)this.fragment.recyclerView.getAdapter()).getRingtone(this.fragment.position);
                    if (item != null) {
                        // Only online and file are copied onto the row's item; its favorite flag
                        // is left unchanged.
                        item.online(updated.isOnline()).file(updated.getFile());
                    }

                    // Guards against a list that shrank after position was set; with 5 items,
                    // position 5 is not redrawn.
                    if (this.fragment.recyclerView.getAdapter().getItemCount() > this.fragment.position) {
                        this.fragment.recyclerView.getAdapter().notifyItemChanged(this.fragment.position);
                    }
                }
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }

    }
}
