package com.welmevan.animal.collections.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;

///Native ad listener to control ad container visibility.
class NativeAdListener extends AdListener {

    final RingtoneRecyclerAdapter owner;
    final RingtoneRecyclerAdapter.NativeAdViewHolder holder;

    NativeAdListener(RingtoneRecyclerAdapter adapter, RingtoneRecyclerAdapter.NativeAdViewHolder nativeAdViewHolder) {
        this.owner = adapter;
        this.holder = nativeAdViewHolder;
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
