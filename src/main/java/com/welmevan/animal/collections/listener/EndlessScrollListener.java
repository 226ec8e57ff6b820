package com.welmevan.animal.collections.listener;

import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the last visible item comes within visibleThreshold of the end, at most
 * once per scheduled check.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 3;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // Position of the last visible item in the list
    private int lastVisibleItem = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // True while a load-more check is scheduled or running
    private boolean pending = false;
    // Delay in milliseconds before checking whether the next page should be loaded.
    private long delayMillis = 500;
    // Sets the starting page index.
    private int startingPage = 0;
    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /**
     * Returns -1 for an empty array; e.g. {4, 7, 5} gives 7.
     */
    public int findMax(int[] lastPositions) {
        int max = -1;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public long getDelayMillis() {
        return this.delayMillis;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        // Scroll events that arrive while a check is pending are dropped, so at most one check
        // runs per delay window.
        if(pending) {
            return;
        }
        pending = true;
        if(getDelayMillis() > 0) {
            // new Handler() binds to the calling thread's Looper, so the check runs on the thread
            // that delivered the scroll.
            new Handler().postDelayed(new DelayedScrollTask(this, view, dx, dy), delayMillis);
        }
        else {
            checkLoadMore(view, dx, dy);
        }
    }

    final void checkLoadMore(RecyclerView view, int dx, int dy) {

        int totalItemCount = layoutManager.getItemCount();

        // GridLayoutManager extends LinearLayoutManager, so its branch must stay before the linear
        // one to be reached.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItem = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // If it isn't currently loading and the threshold is reached, increment
        // the current page number and call the loadMore method.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // Set after onLoadMore, so no further page is requested until the item count grows.
            loading = true;
        }

        pending = false;
    }
}
