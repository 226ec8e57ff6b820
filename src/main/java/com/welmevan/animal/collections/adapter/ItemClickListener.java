/*
 * Forwards a keyword row tap to the owning KeywordAdapter's listener, using the position captured
 * when the row was bound.
 */
package com.welmevan.animal.collections.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final KeywordAdapter owner;
    final int position;

    ItemClickListener(KeywordAdapter keywordAdapter, int i) {
        this.owner = keywordAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time, so one set after binding still gets the tap, and a
        // null listener drops it.
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(position);
        }
    }
}
