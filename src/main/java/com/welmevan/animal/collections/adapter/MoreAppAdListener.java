package com.welmevan.animal.collections.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener for more app.
 */
class MoreAppAdListener extends AdListener {

    final RingtoneRecyclerAdapter owner;
    final RingtoneRecyclerAdapter.MoreAppAdViewHolder holder;

    MoreAppAdListener(RingtoneRecyclerAdapter adapter, RingtoneRecyclerAdapter.MoreAppAdViewHolder moreAppAdViewHolder) {
        this.owner = adapter;
        this.holder = moreAppAdViewHolder;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failed load hides the container, so no empty ad slot shows in the list.
        this.holder.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        this.holder.adContainer.setVisibility(View.VISIBLE);
    }
}
