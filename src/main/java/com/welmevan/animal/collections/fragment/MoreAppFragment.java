/*
 * Shows a list of apps using the same RecyclerView adapter class as the ringtone lists. setupViews
 * binds the list and progress bar and calls loadApps from the base fragment. The apps later arrive
 * in onAppsLoaded, which creates the adapter the first time and only replaces its apps on later
 * calls.
 */
package com.welmevan.animal.collections.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.MainActivity;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.model.App;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreAppFragment extends BaseListFragment<MainActivity> {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_moreapp, container, false);
    }

    @Override
    protected void setupViews(View view) {
        try {
            // Any exception while binding views or starting the load is logged, and the steps
            // after it are skipped.
            recyclerView = (RecyclerView) view.findViewById(R.id.list_moreApp);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
            loadApps();
            Analytics.getInstance().setScreen(getHostActivity(), "MoreAppScreen");
        } catch (Exception ex) {
            RingtoneUtils.logError(ex, "Error: ");
        }
    }

    @Override
    protected void onAppsLoaded(List<App> apps) {
        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
        // On the first result the adapter is built with an empty ringtone list, so it holds only
        // the apps, and the fall-down layout animation is set before it is attached.
        if (adapter == null) {
            final Context context = getHostActivity();
            LayoutAnimationController animation = AnimationUtils.
                    loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(animation);

            adapter = new RingtoneRecyclerAdapter(getHostActivity(), listType, new ArrayList<>());
            adapter.setApps(apps);

            recyclerView.setAdapter(adapter);
        } else {
            // Later results reuse the adapter, so the layout animation is not replayed.
            adapter.setApps(apps);
        }
    }
}
