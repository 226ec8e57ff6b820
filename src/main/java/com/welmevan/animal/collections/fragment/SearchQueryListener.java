/*
 * Starts a search whenever the query changes: it resets paging and scroll state, then either loads
 * keyword suggestions for a blank query or filters local ringtones and queues a SearchTask for a
 * non-empty one. Setting canLoadMore to true lets runNext start that task at once, even while an
 * earlier search is still running.
 */
package com.welmevan.animal.collections.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.welmevan.animal.collections.listener.StringCallback;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Called when a new search query is set
 */
class SearchQueryListener implements StringCallback {
  final SearchFragment fragment;

  SearchQueryListener(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onValue(String value) {
    fragment.cancelCountdown();

    fragment.firstVisibleIndex = 0;
    fragment.page = 0;
    fragment.noMoreResults = false;
    fragment.canLoadMore = true;

    // Whitespace-only input counts as a blank query.
    fragment.query = value.trim();
    if (fragment.query.isEmpty()) {
      fragment.results.clear();
      fragment.keywordLoadTask = new SearchFragment.KeywordLoadTask(fragment);
      fragment.keywordLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      fragment.keywordList.setVisibility(View.GONE);

      List<Ringtone> localRingtones = RingtoneUtils.getLocalRingtones(fragment.getContext());
      fragment.results = new ArrayList<>();
      for (Ringtone ringtone : localRingtones) {
        // Case-insensitive substring match on the name: the query "Cat" matches "wildcat roar".
        if (ringtone.getName().toLowerCase().contains(fragment.query.toLowerCase())) {
           fragment.results.add(ringtone);
        }
      }

      // When offline, runNext shows the "no internet" toast and keeps the search task queued.
      fragment.taskQueue.enqueue(new SearchFragment.SearchTask(fragment)).runNext();
    }
  }
}
