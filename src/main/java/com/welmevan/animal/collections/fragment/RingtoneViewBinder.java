/*
 * Sets up a ListView ringtone row each time it is bound: one shared RingtoneItemClickListener goes
 * on the layout, status icon, name, favorite icon and detail button. If the row shows the ringtone
 * the fragment is playing, the player is pointed at this row's progress bar and icon so playback
 * state shows on the recycled view.
 */
package com.welmevan.animal.collections.fragment;

import android.view.View;

import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.adapter.RingtoneAdapter;
import com.welmevan.animal.collections.listener.ViewCallback;
import com.welmevan.animal.collections.model.Ringtone;

class RingtoneViewBinder implements ViewCallback {
     final BaseListFragment fragment;

    RingtoneViewBinder(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onView(View view) {
        RingtoneAdapter.ViewHolder holder = (RingtoneAdapter.ViewHolder)view.getTag();
        // One listener serves all five views and tells them apart by view id.
        RingtoneItemClickListener listener = new RingtoneItemClickListener(this, holder);
        holder.layout.setOnClickListener(listener);
        holder.statusIcon.setOnClickListener(listener);
        holder.nameText.setOnClickListener(listener);
        holder.favoriteIcon.setOnClickListener(listener);
        holder.detailButton.setOnClickListener(listener);
        // The layout tag must already hold the row's Ringtone; a null tag skips the rebinding
        // below. The playing id is compared as a string, so a numeric id 42 matches "42".
        Ringtone ringtone = (Ringtone)holder.layout.getTag();
        // Re-attach the player to the row of the ringtone that is currently playing
        if (ringtone != null && String.valueOf(this.fragment.playingRingtoneId).equals(ringtone.getId())) {
            // The detail button is only made visible here; rows that do not match are not reset by
            // this method.
            holder.detailButton.setVisibility(View.VISIBLE);
            RingtonePlayer.getInstance().bindViews(holder.progressBar, holder.statusIcon);
        }
    }
}
