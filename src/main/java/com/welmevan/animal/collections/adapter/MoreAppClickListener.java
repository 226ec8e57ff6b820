/*
 * Handles a tap on a more-app row. The tapped view's tag supplies the App, and its URL is handed
 * on when present. The tap logs a ClickMoreApp analytics event, starts a TrackAppClickTask on the
 * app's content URL in the background, and spends the shared RingtoneUtils.moreAppCount.
 */
package com.welmevan.animal.collections.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.model.App;
import com.welmevan.animal.collections.network.RingtoneUtils;


/**
 * Click listener for more app
 */
class MoreAppClickListener implements View.OnClickListener {
    final RingtoneRecyclerAdapter owner;

    MoreAppClickListener(RingtoneRecyclerAdapter adapter) {
        this.owner = adapter;
    }

    public void onClick(View view) {

        // The row view's tag must hold an App; any other tag throws ClassCastException here.
        App app = (App) view.getTag();
        // A null or empty URL skips only this call; logging and tracking still run.
        if (app.getUrl() != null && !app.getUrl().isEmpty()) {
            k.a.a.c_2.a(view.getContext(), app.getUrl());
        }
        Analytics.getInstance().logEvent("ClickMoreApp", 1);

        RingtoneRecyclerAdapter.TrackAppClickTask trackAppClickTask = new RingtoneRecyclerAdapter.TrackAppClickTask();
        // THREAD_POOL_EXECUTOR lets tracking tasks from quick repeated taps run in parallel
        // instead of queuing one after another.
        trackAppClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiConfig.getInstance().newContentUrl(app.getId()));
        // Each click while moreAppCount is positive uses up one count and broadcasts
        // UpdateBubbleNotify. At zero, nothing is sent.
        if (owner.context != null && RingtoneUtils.moreAppCount > 0) {
			RingtoneUtils.moreAppCount--;
            Intent iUpdateNotify = new Intent("common_action_key");
            iUpdateNotify.putExtra("action_name", "UpdateBubbleNotify");
            owner.context.sendBroadcast(iUpdateNotify);
        }
    }
}
