package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.network.RingtoneUtils;

/**
 * Needs a Collection in the view's tag. Resets the playing position, pauses, searches that
 * collection by id, then titles the host with its name.
 */
class CollectionClickListener2 implements View.OnClickListener {
    final CollectionViewBinder2 parent;

    CollectionClickListener2(CollectionViewBinder2 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        try {
            parent.parent.position = -1;
            RingtonePlayer.getInstance().pause();
            Collection collection = (Collection) view.getTag();
            parent.parent.onSearch("", collection.getId());
            parent.parent.getHostActivity().setTitleForKey(collection.getName());
        } catch (Exception e) {
            RingtoneUtils.logErrorMessage("exception " + e);
        }
    }
}
