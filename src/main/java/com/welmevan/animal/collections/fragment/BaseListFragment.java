/*
 * Plays ringtone rows inline through the shared RingtonePlayer singleton, highlights the playing
 * row and hands off to DetailActivity. position tracks the row last played or opened, and
 * pendingPosition tracks the row whose highlight the next play clears; playItem, preloadNextItem,
 * startPlayCountdown and getItemView all read them. Collections and promoted apps load through
 * AsyncTasks that hold the fragment weakly and call back into onCollectionsLoaded and onAppsLoaded
 * on the main thread. onResume re-registers the player listeners each time the screen returns, and
 * onPause and onCreateView pause playback and cancel any countdown.
 */
package com.welmevan.animal.collections.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welmevan.animal.collections.BaseActivity;
import com.welmevan.animal.collections.DetailActivity;
import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.adapter.RingtoneAdapter;
import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.listener.ViewCallback;
import com.welmevan.animal.collections.model.App;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shared base for the ringtone list screens. T is the type the getActivity() result is cast to in
 * onCreate(), and getHostActivity() hands that value back.
 */
public abstract class BaseListFragment<T extends BaseActivity> extends Fragment {
    /**
     * Both start at -1, meaning no row; getItemView returns null for a negative index, so -1 makes
     * every row update below a no-op.
     */
    protected int playingRingtoneId = -1, pendingPosition = -1;
    protected String listType;
    protected ProgressBar progressBar;
    protected CountDownTimer countdownTimer;
    protected ListView listView;
    protected RecyclerView recyclerView;
    /**
     * Only used by onResume, and only when position is also non-negative: the list view's adapter
     * then re-binds this view in place.
     */
    protected View cachedItemView = null;
    protected int itemCount = 0;
    protected boolean isFirstLoad = true;
    /**
     * Overwritten on every onCreate() call, so with several list fragments alive this holds the
     * most recent one.
     */
    protected static BaseListFragment instance;
    private View rootView = null;
    private boolean interstitialSupported;
    protected ResultCallback<Ringtone> favoriteUpdateListener = new FavoriteUpdateListener(this);
    protected ResultCallback<Ringtone> downloadUpdateListener = new DownloadUpdateListener(this);
    protected abstract void setupViews(View view);
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);
    /**
     * Adapter index of the row last played or opened, or -1. getNextRingtone and preloadNextItem
     * work from position + 1, and getNextRingtone may move it forward past ad rows.
     */
    protected int position = -1;
    /**
     * Cleared by the profile screen. No code reads it.
     */
    protected boolean detailEnabled = true;
    /**
     * Assigned in onCreate(), so it is null for any call made before that.
     */
    private T host;

    protected T getHostActivity() {
        return host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The cast erases to BaseActivity at runtime, so a host of another BaseActivity subclass
        // passes here and fails only where code uses it as the specific T.
        this.host = (T) getActivity();
    }

    /**
     * Used until onCreateView() reads the "max_listen" preference. playItem compares it with
     * RingtoneUtils.getSessionCount().
     */
    private int maxListenCount = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the root from an earlier creation from its old parent before a new root is
        // inflated; any failure there is printed and ignored.
        if (rootView != null) {
            try {
                ViewParent parent = rootView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(rootView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The null container means createContentView inflates with no parent, so attaching is left
        // to whoever calls onCreateView().
        rootView = createContentView(inflater, null);
        try {
            setupViews(rootView);
            // Pauses whatever the shared player was playing and stops any pending countdown before
            // the new list is shown.
            RingtonePlayer.getInstance().pause();
            cancelCountdown();
            // An exception in setupViews skips these reads, so maxListenCount and
            // interstitialSupported keep their previous values.
            maxListenCount = PrefsManager.getInstance().getInt("max_listen", maxListenCount);
            interstitialSupported  = PrefsManager.getInstance().isSupportInter();
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Error: ");
        }
        return rootView;
    }

    /**
     * Stops playback, stores position in both position and pendingPosition, and starts
     * DetailActivity with the ringtone as Gson JSON, its index and the isPlay flag. Only after
     * startActivity does it assign the current adapter's full list to the static
     * DetailActivity.ringtones.
     */
    protected void openDetail(Ringtone ringtone, boolean isPlay, int position) {
        RingtonePlayer.getInstance().stop();
        this.position = position;
        this.pendingPosition = position;
        Intent intent = new Intent(getContext(), DetailActivity.class);
        Gson gson = new Gson();
        String jsonRingtones = gson.toJson(ringtone);
        intent.putExtra("KeyRingtone", jsonRingtones);
        intent.putExtra("KeyPositionRingtone", position);
        intent.putExtra("isPlay", isPlay);
        // getContext() can fall back to the application context, and starting an activity from that
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        try {
            List<Ringtone> ringtones;
            // The list view is checked first, so when both views are set the list view's adapter
            // supplies the ringtones.
            if(listView != null){
                // The list view must hold a RingtoneAdapter and the recycler a RingtoneRecyclerAdapter.
                // Any other adapter throws ClassCastException, which is only logged.
                RingtoneAdapter adapter = (RingtoneAdapter) listView.getAdapter();
                // Returning here leaves DetailActivity.ringtones holding whatever list was
                // assigned to it last.
                if (adapter == null) return;
                ringtones = adapter.getRingtones();
            } else if(recyclerView != null){
                RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
                if (adapter == null) return;
                ringtones = adapter.getRingtones();
            } else {
                return;
            }

            DetailActivity.ringtones = ringtones;
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * Returns the ringtone at position + 1, skipping rows whose id is "nativeAd". Each skip sets
     * pendingPosition to the old position, moves position forward by one and recurses: with
     * position 3 and an ad at index 4, position ends at 4 and the ringtone at index 5 is returned.
     * Both callers wrap the call in try/catch.
     */
    protected Ringtone getNextRingtone(){
        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter)recyclerView.getAdapter();

        Ringtone nextRingtone = adapter.getRingtone(position + 1);

        if("nativeAd".equals(nextRingtone.getId())){
            this.pendingPosition = this.position;
            position += 1;

            nextRingtone = getNextRingtone();
        }

        return nextRingtone;
    }

    /**
     * Plays the following row when the adapter has one past position. getNextRingtone runs first
     * because it may advance position past ad rows, so the later position + 1 reads point at the
     * ringtone it returned.
     */
    protected void preloadNextItem() {
        try {
            RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter) recyclerView.getAdapter();
            if(adapter != null && adapter.getItemCount() > position + 1){
                Ringtone nextRingtone = getNextRingtone();
                View nextView = getItemView(position + 1);
                if (nextView != null) {
                    ProgressBar progressbar = nextView.findViewById(R.id.progressBarTimeRingDetail);
                    ImageView playImage = nextView.findViewById(R.id.icon_ringtone_status_left);

                    // A row on screen gets its progress bar and status icon wired to the player.
                    playItem(progressbar, playImage, nextRingtone, position + 1);
                } else if(playingRingtoneId != Integer.parseInt(nextRingtone.getId())){
                    playItem(null, null, nextRingtone, position + 1);
                }
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * Clears the highlight on the row at pendingPosition, then opens the detail screen, starts
     * this ringtone, or toggles pause when the player already holds its id. It then highlights the
     * row at this.position; openDetail also sets that field, so every branch except the toggle
     * highlights the tapped row.
     */
    protected void playItem(ProgressBar progressbar, ImageView playImage, Ringtone ringtone, int position) {
        try {
            View previousView = getItemView(pendingPosition);
            if(previousView != null){
                previousView.findViewById(R.id.btn_click_detail).setVisibility(View.GONE);
                previousView.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
                previousView.findViewById(R.id.list_ringtone_layout).setBackgroundResource(R.drawable.bg_ringtone_item);
            }
            // A non-numeric id throws here and is logged, after the previous row's highlight has
            // already been cleared.
            int id = Integer.valueOf(ringtone.getId());
            RingtonePlayer player = RingtonePlayer.getInstance();
            // The same id means the tap hit the ringtone already loaded, so it only pauses or
            // resumes.
            if (player.getRingtoneId() != id) {
                // Uses the session count before this play is added. With the default 7, a count of
                // 8 or more, with interstitials supported, opens the detail screen instead of playing
                // in the list.
                boolean overLimit = RingtoneUtils.getSessionCount() > maxListenCount;

                if(overLimit && interstitialSupported) {
                    openDetail(ringtone,true, position);
                } else{
                    // playingViewHash is static, so it holds the icon of the latest in-list play
                    // across every list. A row off screen has no icon; binding it sets the hash.
                    if (playImage != null) {
                        RingtoneRecyclerAdapter.playingViewHash = playImage.hashCode();
                    }

                    // Stored before play so that later getNextRingtone calls and the highlight
                    // below use this row.
                    this.playingRingtoneId = id;
                    this.position = position;
                    this.pendingPosition = this.position;

                    player.play(ringtone, getHostActivity(), progressbar, playImage, this.listType);
                    // Counted only for in-list plays; the detail-screen branch leaves the session
                    // count unchanged.
                    RingtoneUtils.incrementSessionCount();
                }
            } else {
                player.togglePlayPause();
            }

            View itemView = getItemView(this.position);
            if (itemView != null) {
                itemView.findViewById(R.id.btn_click_detail).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.btn_click_detail).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_btn_detail));
                View background = itemView.findViewById(R.id.list_ringtone_layout);
                if(listType.equals("collection_ringtone")){
                    background.setBackgroundResource(R.drawable.bg_ringtone_item_collection_select);
                } else     if(listType.equals("profile_collection")){
                    background.setBackgroundResource(R.drawable.bg_ringtone_item_profile_select);
                } else{
                    background.setBackgroundResource(R.drawable.bg_ringtone_item_select);
                }
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * Shows a three-second countdown, ticking each second, on the current row's status icon,
     * starting from the icon_ringtone_3 image. It is skipped when the row is off screen or the
     * next ringtone is already playing. itemView is read before getNextRingtone can advance
     * position past ads, so the countdown shows on the row that was current.
     */
    public void startPlayCountdown() {
        try {
            View itemView = getItemView(position);

            int id = Integer.parseInt(getNextRingtone().getId());

            if (itemView != null && playingRingtoneId != id) {
                ImageView img = itemView.findViewById(R.id.icon_ringtone_status_left);
                img.setImageResource(R.drawable.icon_ringtone_3);
                // Cancels any earlier timer so at most one countdown runs.
                cancelCountdown();
                countdownTimer = new CountdownAnimator(this, 3000, 1000, img);
                countdownTimer.start();
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * Loads every collection off the main thread. It drops the first one whose id, name or hashtag
     * matches the key, ignoring case. The fragment is held weakly, and the result is discarded
     * once the fragment is gone or its getActivity() is null.
     */
    protected static class CollectionListTask extends AsyncTask<String, Void, List<Collection>> {
        private WeakReference<BaseListFragment> fragmentRef;

        private CollectionListTask(BaseListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs those two steps in
         * that order.
         */
        private String collectionKey;
        @Override
        protected List<Collection> doInBackground(String... strings) {
            BaseListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute,
                // so nothing reaches the fragment.
                cancel(true);
                return null;
            }
            collectionKey = strings[0];
            return RingtoneRepository.getCollections();
        }

        @Override
        protected void onPostExecute(List<Collection> result) {
            BaseListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();

            // A null result leaves the spinner hidden and calls no callback.
            if(result != null){
                // Any exception, such as a collection with a null id, name or hashtag, is logged
                // and onCollectionsLoaded is not called.
                try {
                    for(Collection collection : result){
                        if( collection.getId().equalsIgnoreCase(collectionKey) ||
                                collection.getName().equalsIgnoreCase(collectionKey) ||
                                collection.getHashtag().equalsIgnoreCase(collectionKey)){
                            // The loop breaks right after the removal, so the for-each iterator
                            // never advances over the changed list.
                            result.remove(collection);
                            break;
                        }
                    }

                    fragment.onCollectionsLoaded(result);
                } catch (Exception e){
                    RingtoneUtils.logError(e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            BaseListFragment fragment = fragmentRef.get();

            fragment.showProgress();
        }
    }

    /**
     * Fetches promoted apps on the thread pool. It never shows the spinner, but hides it when a
     * result arrives, and calls onAppsLoaded only for a non-empty list while the fragment is still
     * attached.
     */
    private static class AppListTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<BaseListFragment> fragmentRef;

        private AppListTask(BaseListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public List<App> doInBackground(String... strings) {
            return RingtoneRepository.getMoreApps();
        }

        @Override
        public void onPostExecute(List<App> result) {
            super.onPostExecute(result);

            BaseListFragment fragment = fragmentRef.get();
            // A null result returns before hideProgress, so the spinner keeps its current state.
            if (fragment == null || fragment.getActivity() == null || result == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();
            if (result.size() > 0) {
                fragment.onAppsLoaded(result);
            }
        }
    }

    /**
     * RingtoneUtils.pickRandomItems chooses which apps to show; nothing changes when the recycler
     * has no adapter yet.
     */
    protected void onAppsLoaded(List<App> result) {
        List items = RingtoneUtils.pickRandomItems(result);

        RingtoneRecyclerAdapter adapter = (RingtoneRecyclerAdapter)recyclerView.getAdapter();
        if(adapter != null) adapter.setApps(items);
    }

    /**
     * Does nothing by default; subclasses override it to show the collections delivered by
     * CollectionListTask.
     */
    protected void onCollectionsLoaded(List<Collection> result) {
    }

    /**
     * Does nothing by default; subclasses override it to react to a keyword or collection search.
     */
    protected void onSearch(String keyword, String collection) {
    }

    /**
     * Called when the fragment's tab is shown again.
     */
    public void onShow() {
    }

    /**
     * Kept in a field so the same instance is registered again on every onResume.
     */
    private RingtonePlayer.StateListener playbackListener = new PlaybackListener(this);

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showItemProgress() {
        View itemView = getItemView(position);
        if (itemView != null) itemView.findViewById(R.id.progress_bar_waiting).setVisibility(View.VISIBLE);
    }

    /**
     * Re-binds the cached row at position, resets position to -1 and refreshes the list. It then
     * re-registers both player listeners so callbacks reach this fragment, and calls onShow().
     * super.onResume() runs even after a logged error.
     */
    @Override
    public void onResume() {
        try {
            cancelCountdown();
            // Only list-view screens cache a row view. getView refreshes the cached row before
            // position is cleared, and notifyDataSetChanged then redraws the rest.
            if (cachedItemView != null && position >= 0) {
                listView.getAdapter().getView(position, cachedItemView, listView);
                position = -1;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }

            hideItemProgress();
            RingtonePlayer.getInstance().setStateListener(playbackListener);
            RingtonePlayer.getInstance().setRingtoneListener(ringtoneListener);
            onShow();
        } catch (Exception e) {
            RingtoneUtils.logError(e, getClass().getSimpleName() + "update list view failed");
        }
        super.onResume();
    }

    @Override
    public Context getContext() {
        Context c = super.getContext();
        return  c == null ? MainApplication.getInstance().getApplicationContext(): c;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelCountdown();
        RingtonePlayer.getInstance().pause();
    }

    protected void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    protected void hideItemProgress() {
        View itemView = getItemView(position);
        if (itemView != null) itemView.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
    }

    private RingtonePlayer.RingtoneListener ringtoneListener = new PlaybackEventListener(this);

    /**
     * Returns null for a negative index, for a screen without a recycler, and for a row the
     * recycler has not laid out. Callers treat null as an off-screen row and skip their view
     * updates.
     */
    protected View getItemView(int index) {
        if(recyclerView != null && index >= 0){
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if(holder != null) return holder.itemView;
        }
        return null;
    }

    protected ViewCallback  itemBinder = new RingtoneViewBinder(this);
    protected ViewCallback  itemClickBinder = new CollectionViewBinder(this);

    /**
     * Loads the saved favorites and removes the ringtone if an equal one is present, showing the
     * empty icon. Otherwise it inserts ringtone.favorite(true) at the front. Either way the list
     * is saved back, and any error is only logged.
     */
    protected void toggleFavorite(final Ringtone ringtone, ImageView imgFavorite) {
        try {
            List<Ringtone> ringtones = RingtoneUtils.getFavorites(getContext());
            if (ringtones.remove(ringtone)) {
                imgFavorite.setImageResource(R.drawable.img_favorite_status);
            } else {
                ringtones.add(0, ringtone.favorite(true));
                imgFavorite.setImageResource(R.drawable.img_favorited_status);
            }
            RingtoneUtils.saveFavorites(getContext(), ringtones);
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    protected void loadCollections(String keyword) {
        // Runs on the thread pool rather than AsyncTask's default serial executor, so it does not
        // wait behind other tasks.
        CollectionListTask task = new CollectionListTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    protected void loadAnimalCollections(){
        loadCollections("animalringtone");
    }

    protected void loadApps() {
        // Skipped entirely when offline, so neither the spinner nor the adapter changes.
        if (NetworkUtils.isConnected(getContext())) {
            AppListTask appListTask = new AppListTask(this);
            appListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    protected ViewCallback itemStatusBinder = new RingtoneRecyclerViewBinder(this);

    /**
     * Strips every '#', so "#Dogs" matches a hashtag "dogs" ignoring case, then returns the first
     * collection whose id, name or hashtag matches. No match, or any exception (logged), gives
     * null. It calls RingtoneRepository directly, and RingtoneSearchTask uses it from
     * doInBackground.
     */
    protected Collection findCollection(String keyword){
        try {
            keyword = keyword.replace("#", "");
            for (Collection collection : RingtoneRepository.getCollections()) {
                if (collection.getId().equalsIgnoreCase(keyword) ||
                        collection.getName().equalsIgnoreCase(keyword) ||
                        collection.getHashtag().equalsIgnoreCase(keyword)) {
                    return collection;
                }
            }
        } catch (Exception e){
            RingtoneUtils.logError(e);
        }
        return null;
    }
}
