package com.welmevan.animal.collections.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;

///Native ad listener to control ad container visibility.
class NativeAdListener extends AdListener {

    final RingtoneAdapter2 owner;
    final RingtoneAdapter2.NativeAdViewHolder holder;

    NativeAdListener(RingtoneAdapter2 ringtoneAdapter2, RingtoneAdapter2.NativeAdViewHolder nativeAdViewHolder) {
        this.owner = ringtoneAdapter2;
        this.holder = nativeAdViewHolder;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // A failed load hides the container, so no empty ad slot shows in the list.
        this.holder.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        this.holder.adContainer.setVisibility(View.VISIBLE);
    }
}
