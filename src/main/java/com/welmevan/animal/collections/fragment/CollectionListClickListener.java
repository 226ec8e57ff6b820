/*
 * Handles clicks on collection rows by switching the owning fragment to the tapped collection's
 * ringtones. It searches with an empty query and the collection's id, after clearing the playing
 * position and pausing playback. Errors go to the message log, which prints only while
 * loggingEnabled is on.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.network.RingtoneUtils;

/**
 * Needs a Collection in the view's tag. Resets the playing position, pauses, searches that
 * collection by id, then titles the host with its name.
 */
class CollectionListClickListener implements View.OnClickListener {
    final CollectionListViewBinder binder;

    CollectionListClickListener(CollectionListViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        try {
            binder.fragment.position = -1;
            RingtonePlayer.getInstance().pause();
            // If the tag is not a Collection, this cast throws a ClassCastException, which the
            // catch below logs.
            Collection collection = (Collection) view.getTag();
            binder.fragment.onSearch("", collection.getId());
            binder.fragment.getHostActivity().setTitleForKey(collection.getName());
        } catch (Exception e) {
            RingtoneUtils.logErrorMessage("exception " + e);
        }
    }
}
