/*
 * Records the scroll position for SearchFragment and queues another SearchTask when the last row
 * comes into view.
 */
package com.welmevan.animal.collections.fragment;

import android.widget.AbsListView;

/**
 * Search result scroll listener
 */
class SearchScrollListener implements AbsListView.OnScrollListener {
  final SearchFragment searchFragment;
  private long lastLoadMillis;

  SearchScrollListener(SearchFragment searchFragment) {
    this.searchFragment = searchFragment;
    lastLoadMillis = 0;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    searchFragment.firstVisibleIndex = firstVisibleItem;

    // Fires only when the list is longer than the screen and its last row is visible, as with
    // first row 10, 5 visible and 15 in all.
    if (
      visibleItemCount < totalItemCount
        && totalItemCount != 0
        && firstVisibleItem + visibleItemCount == totalItemCount
      ) {
      long now = System.currentTimeMillis();
      // At most one load per second, and only while results remain and a query is set; canLoadMore
      // false makes runNext defer if a search is running.
      if (!searchFragment.noMoreResults
        && searchFragment.query != null
        && searchFragment.query.length() > 0
        && now - lastLoadMillis > 1000
        ) {
        lastLoadMillis = now;
        searchFragment.canLoadMore = false;

        searchFragment.taskQueue.enqueue(new SearchFragment.SearchTask(searchFragment)).runNext();
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }
}
