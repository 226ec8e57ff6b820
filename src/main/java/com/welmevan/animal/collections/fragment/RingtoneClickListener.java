/*
 * Routes taps on the parts of a RecyclerView ringtone row: the detail button opens the detail
 * screen, the favorite icon toggles the favorite, and any other view starts playback. Every tap
 * first cancels the fragment's running countdown.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;
import android.widget.ImageView;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.model.Ringtone;

class RingtoneClickListener implements View.OnClickListener {
     final RingtoneRecyclerViewBinder binder;
     final RingtoneRecyclerAdapter.RingtoneItemViewHolder holder;

    RingtoneClickListener(RingtoneRecyclerViewBinder binder, RingtoneRecyclerAdapter.RingtoneItemViewHolder holder) {
        this.binder = binder;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        this.binder.fragment.cancelCountdown();
        int id = view.getId();
        // Each clickable view must carry its Ringtone under the id_set_tag_save_ringtone key and
        // its row position as an Integer plain tag; a missing position tag throws on unboxing.
        Ringtone ringtone = (Ringtone)view.getTag(R.id.id_set_tag_save_ringtone);
        int position = ((Integer)view.getTag()).intValue();
        if (id == R.id.btn_click_detail) {
            this.binder.fragment.openDetail(ringtone, false, position);
        } else if (id == R.id.img_favorite) {
            this.binder.fragment.toggleFavorite(ringtone, this.holder.favoriteIcon);
        } else {
            // Playback normally updates the row's status icon, but when the left status icon
            // itself was tapped, that tapped view is passed instead.
            ImageView statusIcon = this.holder.statusIcon;
            if (id == R.id.icon_ringtone_status_left) {
                statusIcon = (ImageView)view;
            }

            this.binder.fragment.playItem(this.holder.progressBar, statusIcon, ringtone, position);
        }

    }
}
