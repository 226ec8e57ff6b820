package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.adapter.RingtoneAdapter2;
import com.welmevan.animal.collections.listener.ViewCallback;

class CollectionViewBinder2 implements ViewCallback {
    final CollectionListFragment parent;

    CollectionViewBinder2(CollectionListFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onView(View convertView) {
        // A new listener is made for each bound view. The view's tag must be a
        // CollectionViewHolder, or the cast throws.
        CollectionClickListener2 listener = new CollectionClickListener2(this);

        RingtoneAdapter2.CollectionViewHolder holder = (RingtoneAdapter2.CollectionViewHolder) convertView.getTag();
        holder.itemLayout.setOnClickListener(listener);
    }
}
