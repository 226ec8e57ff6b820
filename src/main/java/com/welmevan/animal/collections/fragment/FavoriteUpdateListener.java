/*
 * Keeps the fragment's ListView item in step with player results: on an "UpdateDownload" or
 * "UpdateFavorite" event it copies the online, favorite and file values into the item at the
 * current position, then rebuilds and caches that row's view.
 */
package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.model.Ringtone;

class FavoriteUpdateListener implements ResultCallback<Ringtone> {
    final BaseListFragment fragment;

    FavoriteUpdateListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(KeyedValue<Ringtone> event) {
        if (fragment.listView != null && fragment.listView.getAdapter() != null && fragment.position >= 0) {
            if (event.getKey().equals("UpdateDownload") || event.getKey().equals("UpdateFavorite")) {
                Ringtone updated = event.getValue();
                // There is no try/catch here, so if the adapter's item is not a Ringtone the cast
                // failure reaches the caller.
                Ringtone item = (Ringtone)fragment.listView.getAdapter().getItem(fragment.position);
                if (item != null) {
                    item.online(updated.isOnline()).favorite(updated.favorite()).file(updated.getFile());
                }

                // The cached row view is rebuilt even when the item was null.
                fragment.cachedItemView = fragment.getItemView(fragment.position);
            }
        }

    }
}
