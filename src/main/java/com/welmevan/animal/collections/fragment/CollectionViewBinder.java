package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.adapter.RingtoneAdapter2;
import com.welmevan.animal.collections.listener.ViewCallback;

/**
 * Attaches a fresh click listener to each collection row on bind. The row's tag must be a
 * CollectionViewHolder.
 */
class CollectionViewBinder implements ViewCallback {
    final BaseListFragment fragment;

    CollectionViewBinder(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onView(View view) {
        CollectionClickListener listener = new CollectionClickListener(this);
        RingtoneAdapter2.CollectionViewHolder holder = (RingtoneAdapter2.CollectionViewHolder)view.getTag();
        holder.collectionLayout.setOnClickListener(listener);
    }
}
