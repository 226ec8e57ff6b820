/*
 * Asks the user profile list's adapter for more items whenever the endless-scroll base reports the
 * end of the list.
 */
package com.welmevan.animal.collections.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.listener.EndlessScrollListener;

/**
 * Loads more data when scrolled to the end of the list
 */
class PagingScrollListener extends EndlessScrollListener {

    final UserProfileFragment fragment;

    PagingScrollListener(UserProfileFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        // page and totalItemsCount are ignored because loadMore takes no arguments; with no
        // adapter attached, nothing happens.
        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) fragment.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.loadMore();
        }
    }

}
