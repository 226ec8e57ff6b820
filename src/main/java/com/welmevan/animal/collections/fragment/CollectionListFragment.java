/*
 * Shows the ringtones of one collection, chosen by the "collection_id_key" argument, followed by
 * the other collections and promoted apps. setupViews reads the id and calls onSearch. With an id,
 * RingtoneSearchTask fetches the ringtones and showRingtones installs a new adapter.
 * reloadCollections then fetches all collections, drops the current one and passes the rest to
 * onCollectionsLoaded, which calls loadApps. With neither a keyword nor an id, onSearch takes the
 * inherited collection path instead.
 */
package com.welmevan.animal.collections.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.welmevan.animal.collections.listener.ViewCallback;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectionListFragment extends BaseListFragment<MainActivity> {
    /**
     * Static, so it is shared by every instance and records which onSearch branch ran last.
     */
    public static boolean isSearching = false;
    /**
     * Empty selects the browse path in onSearch and makes reloadCollections do nothing.
     */
    private String collectionId = "";
    private CollectionReloadTask collectionTask;
    private ViewCallback collectionClickBinder = new CollectionListViewBinder(this);

    /**
     * Does nothing while collectionId is empty. The task is kept so onDestroyView() can cancel it.
     */
    private void reloadCollections() {
        try {
            if (!TextUtils.isEmpty(collectionId)) {
                this.collectionTask = new CollectionReloadTask(this);
                this.collectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * keyword holds the keyword from the constructor, and strings[0] holds the collection
     * id. With full data it fetches by bucket. Otherwise it looks the collection up and downloads
     * page 1 by its name, returning null when nothing is found.
     */
    private static class RingtoneSearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<CollectionListFragment> fragmentRef;

        private String keyword = "";
        private RingtoneSearchTask(CollectionListFragment fragment, String keyword) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.keyword = keyword;
        }

        @Override
        protected List<Ringtone> doInBackground(String... strings) {
            CollectionListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                String collectionId = strings[0];
                boolean isFullData = PrefsManager.getInstance().isFullData();
                // With full data the keyword and collection id go to the bucket query together;
                // otherwise only page 1 of the matched collection's name is downloaded.
                if(isFullData){
                    return RingtoneRepository.getRingtonesByBucket(keyword, collectionId);
                } else{
                    Collection collection = fragment.findCollection(collectionId);
                    if(collection != null){
                        return RingtoneRepository.downloadRingtones(collection.getName(), 1);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> results) {
            super.onPostExecute(results);
            CollectionListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();
            // Null or empty results leave the previous adapter in place and do not start
            // reloadCollections.
            if (results != null && results.size() > 0) {
                fragment.showRingtones(results);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Caps the list at RingtoneUtils.maxCacheSize using subList, a view backed by data. For
     * example, 120 results with a cap of 50 give the adapter indices 0 to 49. Each call replaces
     * the adapter.
     */
    private void showRingtones(List<Ringtone> data) {
        int maxCacheSize = RingtoneUtils.maxCacheSize;

        List<Ringtone> ringtones = data.size() > maxCacheSize ? data.subList(0, maxCacheSize) : data;
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);

        RingtoneRecyclerAdapter adapter = new RingtoneRecyclerAdapter(getHostActivity(), listType,  ringtones);
        adapter.setStatusBinder(itemStatusBinder);
        adapter.setClickBinder(collectionClickBinder);
        adapter.setRingtoneListener(downloadUpdateListener);

        //Set adapter
        recyclerView.setAdapter(adapter);

        // Runs after setAdapter, so onCollectionsLoaded finds this adapter and adds the
        // collections to it instead of building an empty one.
        reloadCollections();
    }

    @Override
    public void onDestroyView() {
        // A cancelled task never reaches onPostExecute, so no callback touches the destroyed
        // views.
        if (collectionTask != null) collectionTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    protected void setupViews(View contentView) {
        try {
            Bundle extras = getArguments();
            if (extras != null) {
                // A missing key leaves collectionId empty, which selects the browse path.
                collectionId = extras.getString("collection_id_key", "");
            }

            this.listType = "collection_ringtone";
            recyclerView = contentView.findViewById(R.id.list_ringtone);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            progressBar = contentView.findViewById(R.id.progress_bar_loading);

            getHostActivity().setSearchButton(View.VISIBLE, true);
            // An empty collectionId loads every collection; a non-empty one searches for its
            // ringtones.
            onSearch("", collectionId);

            Analytics.getInstance().setScreen(getHostActivity(), "ListCollections");
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Error: ");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The base class passes a null container, and attachToRoot is false, so the view is
        // returned unattached.
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onCollectionsLoaded(List<Collection> data) {
        // Adds the collections to the existing adapter or, when no ringtones were shown, builds an
        // empty ringtone adapter to hold them.
        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);

            adapter = new RingtoneRecyclerAdapter(getHostActivity(), listType, new ArrayList<Ringtone>());
            adapter.setStatusBinder(itemStatusBinder);
            adapter.setClickBinder(collectionClickBinder);
            adapter.setRingtoneListener(downloadUpdateListener);

            adapter.setCollections(data);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setCollections(data);
        }

        // Runs after the adapter is set, so the apps loaded later attach to it.
        loadApps();
    }

    /**
     * Fetches every collection and drops the first one whose id exactly equals collectionId, with
     * case mattering, unlike the case-insensitive match in the base class.
     */
    protected static class CollectionReloadTask extends AsyncTask<String, Void, List<Collection>> {
        private WeakReference<CollectionListFragment> fragmentRef;

        private CollectionReloadTask(CollectionListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... strings) {
            return RingtoneRepository.getCollections();
        }

        @Override
        protected void onPostExecute(List<Collection> results) {
            CollectionListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();

            if (results != null && results.size() > 0) {
                try {
                    for(Collection item: results){
                        // collectionId is read when the result arrives, so an onSearch that
                        // changes it in between changes which collection is dropped.
                        if(fragment.collectionId.equals(item.getId())) {
                            results.remove(item);
                            break;
                        }
                    }

                    fragment.onCollectionsLoaded(results);
                } catch (Exception e){
                    RingtoneUtils.logError(e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }


    @Override
    public void onSearch(String keyword, String collection) {
        // Browse mode: menu buttons are enabled and every collection is loaded.
        if(TextUtils.isEmpty(keyword) && TextUtils.isEmpty(collection)){
            isSearching = false;
            getHostActivity().toggleMenuButtons(true);
            loadCollections("");
        } else {
            // Stored even when empty, so a keyword-only search leaves collectionId empty and a
            // later reloadCollections does nothing.
            this.collectionId = collection;
            isSearching = true;
            getHostActivity().toggleMenuButtons(false);
            RingtoneSearchTask task = new RingtoneSearchTask(this, keyword);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, collection);
        }
    }
}
