/*
 * Holds one scroll event's listener, view and offsets so that EndlessScrollListener.onScrolled can
 * post it to a Handler and run checkLoadMore after the delay.
 */
package com.welmevan.animal.collections.listener;

import androidx.recyclerview.widget.RecyclerView;

class DelayedScrollTask implements Runnable{

    final EndlessScrollListener listener;
    final RecyclerView view;
    final int dx;
    final int dy;

    DelayedScrollTask(final EndlessScrollListener listener, final RecyclerView view, final int dx, final int dy) {
        this.listener = listener;
        this.view = view;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        listener.checkLoadMore(view, dx, dy);
    }
}
