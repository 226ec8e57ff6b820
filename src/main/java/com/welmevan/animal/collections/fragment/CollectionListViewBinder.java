/*
 * Binder for collection rows. On each bind it takes the holder from the row's tag and attaches a
 * click listener that reaches the fragment through this binder.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.listener.ViewCallback;

class CollectionListViewBinder implements ViewCallback {
    final CollectionListFragment fragment;

    CollectionListViewBinder(CollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onView(View convertView) {
        // A new listener is made for each bound view. The view's tag must be a
        // CollectionViewHolder, or the cast throws.
        CollectionListClickListener listener = new CollectionListClickListener(this);

        RingtoneRecyclerAdapter.CollectionViewHolder holder = (RingtoneRecyclerAdapter.CollectionViewHolder) convertView.getTag();
        // Only itemLayout gets the listener. It is the same view as collectionLayout, whose tag
        // holds the Collection the listener reads.
        holder.itemLayout.setOnClickListener(listener);
    }
}
