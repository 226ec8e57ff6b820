/*
 * Routes taps on ListView rows built by RingtoneAdapter to detail, favorite or playback, like the
 * RecyclerView listener, but takes the ringtone from the row layout's tag and the position from
 * the view holder instead of the tapped view. The countdown is cancelled before any action.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;
import android.widget.ImageView;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.adapter.RingtoneAdapter;
import com.welmevan.animal.collections.model.Ringtone;

class RingtoneItemClickListener implements View.OnClickListener {
    final RingtoneViewBinder binder;
    final RingtoneAdapter.ViewHolder holder;

    RingtoneItemClickListener(RingtoneViewBinder binder, RingtoneAdapter.ViewHolder holder) {
        this.binder = binder;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Ringtone ringtone = (Ringtone)this.holder.layout.getTag();
        this.binder.fragment.cancelCountdown();
        if (id == R.id.btn_click_detail) {
            this.binder.fragment.openDetail(ringtone, false, this.holder.position);
        } else if (id == R.id.img_favorite) {
            this.binder.fragment.toggleFavorite(ringtone, this.holder.favoriteIcon);
        } else {
            ImageView statusIcon = this.holder.statusIcon;
            if (id == R.id.icon_ringtone_status_left) {
                statusIcon = (ImageView)view;
            }

            // holder.position is read at tap time, so it is whatever row this recycled holder was
            // last bound to.
            this.binder.fragment.playItem(this.holder.progressBar, statusIcon, ringtone, this.holder.position);
        }

    }
}
