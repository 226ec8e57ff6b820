/*
 * Shows the user's downloaded or favorite ringtones in one list, switched by two tab views. A tab
 * click sets showingDownloads and calls refreshList, which restyles the tabs, fetches the matching
 * ringtones and hands them to showRingtones. On first use showRingtones builds the adapter, the
 * paging scroll listener and the layout animation; afterwards it only swaps in a new PagedList, so
 * the RecyclerView keeps one adapter and one scroll listener. RingtoneUpdateListener refreshes the
 * row at the fragment's position when a download or favorite changes.
 */
package com.welmevan.animal.collections.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welmevan.animal.collections.MainActivity;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.PagedList;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends BaseListFragment<MainActivity> implements View.OnClickListener {

    private TextView downloadTab;
    private TextView favoriteTab;
    private boolean showingDownloads = true;

    /**
     * Passed to each new adapter; it reads recyclerView and position from this fragment.
     */
    protected ResultCallback<Ringtone> updateListener = new RingtoneUpdateListener(this);

    private void refreshList() {
        updateTabState();
        List<Ringtone> ringtones = showingDownloads ? RingtoneUtils.getDownloadedRingtones() : RingtoneUtils.getFavorites(getContext());
        showRingtones(ringtones);
    }

    private void updateTabState() {
        if (showingDownloads) {
            downloadTab.setBackgroundResource(R.drawable.bg_btn_user_selected);
            favoriteTab.setBackgroundResource(R.drawable.bg_btn_user);
        } else {
            downloadTab.setBackgroundResource(R.drawable.bg_btn_user);
            favoriteTab.setBackgroundResource(R.drawable.bg_btn_user_selected);

        }
    }

    private void showRingtones(List<Ringtone> ringtones) {
        // Playback stops before the list changes, and a null source becomes an empty list so
        // PagedList always receives a list.
        RingtonePlayer.getInstance().stop();
        if (ringtones == null)
            ringtones = new ArrayList<>();
        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            PagedList<Ringtone> pagedList = new PagedList<>(ringtones);
            adapter = new RingtoneRecyclerAdapter(getHostActivity(),listType, pagedList.loadNextPage());
            adapter.setPagedList(pagedList);
            adapter.setItemStatusBinder(itemStatusBinder);
            adapter.setUpdateListener(updateListener);

            // The cast relies on setupViews having installed a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new PagingScrollListener(this,layoutManager));
            recyclerView.setAdapter(adapter);
        } else {
            // A fresh PagedList replaces the old one before setRingtones receives the result of
            // its loadNextPage, and the layout animation plays again.
            PagedList<Ringtone> pagedList = new PagedList<>(ringtones);
            adapter.setPagedList(pagedList);

            adapter.setRingtones(pagedList.loadNextPage());
            recyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onShow() {
        // refreshList runs before super.onShow each time the fragment is shown.
        refreshList();
        super.onShow();
    }

    @Override
    protected void setupViews(View view) {
        try {
            // listType must be set here because showRingtones passes it to the adapter
            // constructor.
            this.listType = "profile_collection";
            recyclerView = view.findViewById(R.id.list_data_user);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            progressBar = view.findViewById(R.id.progress_bar_loading);

            downloadTab = view.findViewById(R.id.download_user);
            downloadTab.setOnClickListener(this);
            favoriteTab = view.findViewById(R.id.favorite_user);
            favoriteTab.setOnClickListener(this);

            // Downloads is the starting tab; updateTabState applies the matching backgrounds on
            // the next refresh.
            showingDownloads = true;

            detailEnabled = false; // disable detail on profile page
            Analytics.getInstance().setScreen(getHostActivity(), "ProfileScreen");
        } catch (Exception e) {
            // Any exception during setup is only logged.
            RingtoneUtils.logError(e, "Error: ");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener, so a click on anything other than download_user
        // selects favorites.
        showingDownloads = (v.getId() == R.id.download_user);
        refreshList();
    }
}
