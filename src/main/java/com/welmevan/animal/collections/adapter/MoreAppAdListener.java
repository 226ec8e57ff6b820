package com.welmevan.animal.collections.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener for more app.
 */
class MoreAppAdListener extends AdListener {

    final RingtoneAdapter2 owner;
    final RingtoneAdapter2.MoreAppAdViewHolder holder;

    MoreAppAdListener(RingtoneAdapter2 ringtoneAdapter2, RingtoneAdapter2.MoreAppAdViewHolder moreAppAdViewHolder) {
        this.owner = ringtoneAdapter2;
        this.holder = moreAppAdViewHolder;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // The container is shown whether loading fails or succeeds. On failure it keeps whatever
        // it last held.
        this.holder.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        this.holder.adContainer.setVisibility(View.VISIBLE);
    }
}
