/*
 * Backs a ListView of ringtone rows and marks the one RingtonePlayer is playing. getView inflates
 * one of three row layouts chosen by listType, fills a ViewHolder and runs bindPlayState.
 * bindPlayState compares each ringtone's numeric id with the player's and hands the matching row's
 * progress bar and status icon to the player. The row layout's tag holds the Ringtone and the
 * row's tag holds the ViewHolder, so a ViewCallback given the view can reach both.
 */
package com.welmevan.animal.collections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.listener.ViewCallback;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter  extends BaseAdapter {

    private List<Ringtone> ringtones;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Static, so every RingtoneAdapter instance shares one list, and setCallback on any instance
     * replaces the callback the others see.
     */
    private static List<ResultCallback<Ringtone>> callbacks = new ArrayList<>();
    private ViewCallback viewCallback;

    private String listType = "";

    public RingtoneAdapter(Context context, String listType, List<Ringtone> ringtones) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listType = listType;
        this.ringtones = ringtones;
    }

    public class ViewHolder {
        public RelativeLayout layout;
        public ImageView statusIcon;
        public ProgressBar progressBar;
        public ProgressBar waitingBar;
        public TextView nameText;
        public ImageView detailButton;
        public ImageView favoriteIcon;
        public int position;
    }

    public static List<ResultCallback<Ringtone>> getCallbacks() {
        // Returns the live static list, so changes made by the caller reach every adapter.
        return callbacks;
    }

    public List<Ringtone> getRingtones() {
        // Returns a new ArrayList, so callers can change it without touching the adapter's data.
        return new ArrayList<>(ringtones);
    }

    public void setCallback(ResultCallback<Ringtone> callback) {
        if (callbacks.size() > 0) {
            callbacks.clear();
        }
        callbacks.add(callback);
    }

    public void setViewCallback(ViewCallback callback) {
        this.viewCallback = callback;
    }

    private void bindPlayState(ViewHolder holder, Ringtone ringtone) {
        try {
            // An id that is not a valid int throws here, and the catch below leaves the row as
            // inflated.
            int ringtoneId = Integer.parseInt(ringtone.getId());
            if (RingtonePlayer.getInstance().getRingtoneId() == ringtoneId) {
                holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item_select);
                // Gives this row's progress bar and status icon to the player for the ringtone now
                // playing.
                RingtonePlayer.getInstance().bindViews(holder.progressBar, holder.statusIcon);

            } else {
                // Not the ringtone being played: reset the row to its idle state
                holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item);

                holder.progressBar.setVisibility(View.GONE);
                holder.detailButton.setVisibility(View.GONE);
                holder.waitingBar.setVisibility(View.GONE);
                if (ringtone.isOnline()) {
                    holder.statusIcon.setImageResource(R.drawable.icon_normal);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.icon_download_status);
                }

            }
        } catch (Exception ex) {

        }

    }

    @Override
    public int getCount() {
        if (ringtones == null) {
            return 0;
        }
        return ringtones.size();
    }

    @Override
    public Ringtone getItem(int i) {
        if (getCount()<=0){
            return new Ringtone();
        }
        int index = i;
        // Clamps a too-large index to the last item. With 3 ringtones, getItem(5) steps 5, 4, 3, 2
        // and returns item 2. An empty or null list returns a new blank Ringtone instead.
        while (index >= getCount()) {
            index--;
        }
        return ringtones.get(index);
    }

    public void setRingtones(List<Ringtone> newRingtones) {

        if (newRingtones != null) {
            this.ringtones = newRingtones;
            // Resetting the player's ringtone id to -1 means bindPlayState marks no row afterwards
            // unless an id parses to -1.
            RingtonePlayer.getInstance().setRingtoneId(-1);
            this.notifyDataSetChanged();
        }
    }

    public void addRingtones(List<Ringtone> newRingtones) {
        // Null or empty input changes nothing and sends no notification.
        if (newRingtones != null && !newRingtones.isEmpty()) {
            // With no list yet the given one is adopted. Otherwise new items are appended in place
            // to the current list, which is the same object passed to the constructor or
            // setRingtones.
            if (this.ringtones == null) {
                this.ringtones = newRingtones;
            } else {
                this.ringtones.addAll(newRingtones);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row for each of the three known listType values instead of reusing view;
        // any other listType keeps the recycled view passed in.
        if (listType.equals("home_ringtone")) {
            view = inflater.inflate(R.layout.ringtone_listview, null);
        } else if (listType.equals("collection_ringtone")) {
            view = inflater.inflate(R.layout.ringtone_listview_collection, null);
        } else if (listType.equals("profile_collection")) {
            view = inflater.inflate(R.layout.ringtone_listview_profile, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.position = i;
        holder.layout = view.findViewById(R.id.list_ringtone_layout);
        holder.statusIcon = view.findViewById(R.id.icon_ringtone_status_left);
        holder.progressBar = view.findViewById(R.id.progressBarTimeRingDetail);
        holder.nameText = view.findViewById(R.id.ringtone_list_name);
        holder.waitingBar = view.findViewById(R.id.progress_bar_waiting);
        holder.detailButton = view.findViewById(R.id.btn_click_detail);
        holder.favoriteIcon = view.findViewById(R.id.img_favorite);
        Ringtone ringtone = getItem(i);
        holder.layout.setTag(ringtone);
        holder.nameText.setText(ringtone.getName());
        // Runs before the status icon is set below, so the icon chosen there overrides the one
        // bindPlayState set.
        this.bindPlayState(holder, ringtone);
        if (ringtone.isOnline()) {
            holder.statusIcon.setImageResource(R.drawable.icon_normal);
        } else {
            holder.statusIcon.setImageResource(R.drawable.icon_download_status);
        }
        // Favorite state comes from membership in RingtoneUtils.getFavorites, so it depends on
        // Ringtone's equals.
        if (RingtoneUtils.getFavorites(this.context).contains(ringtone)) {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorited_status);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorite_status);
        }
        view.setTag(holder);
        if (viewCallback != null) {
            // Called last, after all tags and images are set, so the callback sees the finished
            // row.
            viewCallback.onView(view);
        }

        return view;
    }
}
