/*
 * Connects RingtoneRecyclerAdapter's ringtone rows to the list fragment. On each bind it takes the
 * holder from the row's tag and attaches a new RingtoneClickListener that holds both this binder
 * and that holder.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.listener.ViewCallback;

/**
 * Binder for RingtoneRecyclerAdapter rows, with one listener per row shared by its five clickable views.
 * Unlike RingtoneViewBinder, it does not rebind the player to the playing row.
 */
class RingtoneRecyclerViewBinder implements ViewCallback {
    final BaseListFragment fragment;

    RingtoneRecyclerViewBinder(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onView(View view) {
        // The adapter sets the holder as the root's tag just before calling onView; any other tag
        // makes this cast throw.
        RingtoneRecyclerAdapter.RingtoneItemViewHolder holder = (RingtoneRecyclerAdapter.RingtoneItemViewHolder)view.getTag();
        RingtoneClickListener listener = new RingtoneClickListener(this, holder);
        holder.layout.setOnClickListener(listener);
        holder.statusIcon.setOnClickListener(listener);
        holder.nameText.setOnClickListener(listener);
        holder.favoriteIcon.setOnClickListener(listener);
        // The new listener replaces the one from the row's previous bind, so a recycled row never
        // keeps a listener tied to its old holder state.
        holder.detailButton.setOnClickListener(listener);
    }
}
