/*
 * Shows the home ringtone list in a RecyclerView. setupViews wires the list and progress bar,
 * starts a RingtoneLoadTask and registers an UpdateReceiver, so each "UpdateListView" broadcast
 * starts another load until onDestroyView unregisters it. The task picks the list in the
 * background and hands a non-empty result to showRingtones on the UI thread. showRingtones builds
 * the adapter on its first call and only swaps the adapter's data after that. onCollectionsLoaded
 * passes collections into that same adapter and then calls loadApps, so it has no adapter to
 * update until a first list has been shown.
 */
package com.welmevan.animal.collections.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFragment extends BaseListFragment<MainActivity> {
    /**
     * Set in setupViews and cleared in onDestroyView; null means no receiver is registered.
     */
    private UpdateReceiver receiver;

    @Override
    public void onDestroyView() {
        // Unregisters the receiver from setupViews before super.onDestroyView(). Nulling it means a
        // repeated call does not unregister the same receiver twice.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Loads ringtones off the UI thread. It holds the fragment weakly so a pending task does not
     * keep a closed fragment alive. Each stage stops when the fragment is gone or getActivity() is
     * null.
     */
    private static class RingtoneLoadTask extends AsyncTask<String, String, List<Ringtone>> {
        private WeakReference<HomeFragment> fragmentRef;

        public RingtoneLoadTask(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            HomeFragment frag = fragmentRef.get();
            if (frag == null || frag.getActivity() == null) {
                return;
            }
            frag.showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            HomeFragment frag = fragmentRef.get();
            if (frag == null || frag.getActivity() == null) {
                return;
            }
            frag.hideProgress();
            // A null list means the load threw or the fragment was gone; progress is hidden anyway.
            if (ringtones == null) {
                return;
            }
            // An empty list leaves whatever the adapter already shows.
            if (ringtones.size() > 0) {
                frag.showRingtones(ringtones);
            }
        }

        @Override
        protected List<Ringtone> doInBackground(String... args) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }

            try {
                List<Ringtone> ringtones = null;
                // The remote fetch runs only when the full-data preference is set; otherwise
                // ringtones stays null and the fallback below runs.
                if (PrefsManager.getInstance().isFullData()) {
                    ringtones = RingtoneRepository.getRingtonesByBucket("animalringtone", "");
                }

                // An empty remote result is handled like no result: getRingtones falls back to the
                // cached list and then to the local one.
                if (ringtones == null || ringtones.size() == 0) {
                    ringtones = fragment.getRingtones();
                }
                // Runs on whichever list was picked; an exception from any step is logged and
                // yields null, which onPostExecute treats as nothing to show.
                RingtoneUtils.applyDownloadedFiles(ringtones);
                return ringtones;
            } catch (Exception ex) {
                RingtoneUtils.logError(ex);
                return null;
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    /**
     * Prefers the cached list from RingtoneUtils; only a null or empty cache falls back to the
     * local list for the host activity. It is called from the load task's background thread.
     */
    private List<Ringtone> getRingtones() {
        List<Ringtone> ringtones = RingtoneUtils.getCachedRingtones();
        if (ringtones == null || ringtones.isEmpty()) {
            return RingtoneUtils.getLocalRingtones(getHostActivity());
        }
        return ringtones;
    }

    private void startLoad() {

        RingtoneLoadTask loadTask = new RingtoneLoadTask(this);
        // Runs on the thread pool, so a load started by a broadcast can overlap one still running;
        // whichever finishes last decides the shown list.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onSearch(String keyword, String collection) {
        // The keyword is not used; only a non-empty collection is opened on the host activity.
        if (TextUtils.isEmpty(collection)) {
            return;
        }
        getHostActivity().openCollection(collection);
    }

    @Override
    public void onCollectionsLoaded(List<Collection> collections) {
        // The adapter exists only after showRingtones has run once; before that the collections
        // are dropped for this call, but loadApps still runs.
        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCollections(collections);
        }

        loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Show list of top ringtones
     *
     * @param ringtones List of ringtones to display
     */
    private void showRingtones(List<Ringtone> ringtones) {

        // Caps the list at RingtoneUtils.maxCacheSize; if the cap were 50 and 80 ringtones loaded,
        // items 0 to 49 would be kept. subList is a view of the loaded list, not a copy.
        if (ringtones.size() > RingtoneUtils.maxCacheSize) {
            ringtones = ringtones.subList(0, RingtoneUtils.maxCacheSize);
        }

        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
        // First call: sets the fall-down layout animation, builds the adapter with this fragment's
        // listType and binders, and attaches it. Later calls keep that adapter.
        if (adapter == null) {
            final Context context = getHostActivity();
            LayoutAnimationController animation = AnimationUtils.
                    loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(animation);
            adapter = new RingtoneRecyclerAdapter(getHostActivity(), listType, ringtones);

            adapter.setStatusBinder(itemStatusBinder);
            adapter.setClickBinder(itemClickBinder);
            adapter.setLongClickListener(downloadUpdateListener);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setRingtones(ringtones);
            // Replays the layout animation so a refreshed list animates like the first one.
            recyclerView.scheduleLayoutAnimation();
        }
        // A new CollectionLoadTimer is started after every showRingtones call, including reloads
        // triggered by broadcasts.
        new CollectionLoadTimer(this, 1000L, 1000L).start();
    }

    @Override
    protected void setupViews(View view) {
        try {
            // Fixed list type that showRingtones passes to the adapter it creates.
            listType = "home_ringtone";
            recyclerView = (RecyclerView) view.findViewById(R.id.list_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
            // The load starts before the receiver is registered; an exception in any step here is
            // logged and skips the steps after it.
            startLoad();
            receiver = new UpdateReceiver();
            // Registered on the fragment's context, which is the one onDestroyView unregisters it
            // from.
            getContext().registerReceiver(receiver, new IntentFilter("UpdateListView"));
            Analytics.getInstance().setScreen(getHostActivity(), "HomeScreen");

        } catch (Exception ex) {
            RingtoneUtils.logError(ex, "Error: ");
        }
    }


    /**
     * Reacts to any intent matching the filter from setupViews by starting a fresh load; the
     * intent's contents are not read.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            startLoad();
        }
    }
}
