/*
 * Handles a tap on a collection row by stopping the current ringtone, reloading the shared
 * fragment's list for that collection with an empty query, and showing the collection's name as
 * the title. Any exception is logged instead of thrown.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.network.RingtoneUtils;

class CollectionClickListener implements View.OnClickListener {
    final CollectionViewBinder binder;

    CollectionClickListener(CollectionViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // Resetting the playing row index to -1 makes the download and favorite listeners,
            // which require position >= 0, ignore updates until a new row is chosen.
            this.binder.fragment.position = -1;
            RingtonePlayer.getInstance().pause();
            // The tapped view must carry its Collection as the plain tag; a null tag fails on
            // getId and ends in the catch below.
            Collection collection = (Collection) view.getTag();
            this.binder.fragment.onSearch("", collection.getId());
            this.binder.fragment.getHostActivity().setTitleForKey(collection.getName());
        }
        catch (Exception e)
        {
            RingtoneUtils.logErrorMessage("exception " + e);
        }
    }
}
