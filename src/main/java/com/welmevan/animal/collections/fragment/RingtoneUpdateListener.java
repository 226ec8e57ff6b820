package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

/**
 * Handler for any updates to the ringtone, such as changes to
 * favorited state or new download path.
 * <p/>
 * Looks up the newly updated ringtone in the adapter model and applies
 * updated data, then refreshes the entry in the list.
 */
class RingtoneUpdateListener implements ResultCallback<Ringtone> {
    /**
     * The fragment supplies the list and the selected position that each update is applied to.
     */
    final UserProfileFragment fragment;

    RingtoneUpdateListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Applies only the "UpdateDownload" and "UpdateFavorite" keys and ignores any other key. The
     * entry is found by the fragment's stored position, not by matching the incoming ringtone.
     */
    @Override
    public void onResult(KeyedValue<Ringtone> ringtoneKeyedValue) {
        try {
            if (fragment.recyclerView == null || fragment.recyclerView.getAdapter() == null)
                return;
            // A negative position would index outside the adapter, so the update is dropped.
            if (fragment.position < 0)
                return;
            if (ringtoneKeyedValue.getKey().equals("UpdateDownload")
                    || ringtoneKeyedValue.getKey().equals("UpdateFavorite")) {
                Ringtone ringtone = ringtoneKeyedValue.getValue();
                final Ringtone modelRingtone = ((RingtoneRecyclerAdapter) fragment.recyclerView.getAdapter()).getRingtone(fragment.position);
                if (modelRingtone != null) {
                    // Copies only the online flag, favorite flag and file onto the existing model
                    // object. All other fields of the list entry stay unchanged.
                    modelRingtone.online(ringtone.isOnline())
                            .favorite(ringtone.favorite())
                            .file(ringtone.getFile());
                }
                // Guards against the list having shrunk since the position was stored.
                if (fragment.recyclerView.getAdapter().getItemCount() > fragment.position)
                    fragment.recyclerView.getAdapter().notifyItemChanged(fragment.position);
            }
        } catch (Exception e) {
            // Any failure, including a null value, is logged and swallowed so it never reaches the
            // caller.
            RingtoneUtils.logError(e);
        }
    }
}
