/*
 * Wires each collection row as it is bound: it reads the row's holder from the view tag and puts a
 * new CollectionClickListener, which reaches the fragment through this binder, on the row layout.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.listener.ViewCallback;

class CollectionViewBinder implements ViewCallback {
    final BaseListFragment fragment;

    CollectionViewBinder(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onView(View view) {
        CollectionClickListener listener = new CollectionClickListener(this);
        // The row view's tag must be a CollectionViewHolder, or this cast throws.
        RingtoneRecyclerAdapter.CollectionViewHolder holder = (RingtoneRecyclerAdapter.CollectionViewHolder)view.getTag();
        holder.collectionLayout.setOnClickListener(listener);
    }
}
