/*
 * Runs the search screen: an empty query shows a grid of suggested keywords, and a non-empty one
 * shows paged ringtone results in a ListView. Every query goes through keywordListener, which
 * resets paging and either starts a KeywordLoadTask or queues a SearchTask; scrolling to the end
 * queues further SearchTasks. TaskQueue decides when a queued SearchTask may start from the shared
 * flags canLoadMore and loadFinished, and each finished SearchTask calls runNext again so deferred
 * page loads follow. The tasks hold the fragment weakly and write page, firstVisibleIndex and the
 * result flags back into it.
 */
package com.welmevan.animal.collections.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.SearchActivity;
import com.welmevan.animal.collections.adapter.KeywordAdapter;
import com.welmevan.animal.collections.adapter.RingtoneAdapter;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.listener.StringCallback;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Search screen: shows keyword suggestions and paged search results.
 */
public class SearchFragment extends BaseListFragment<SearchActivity> {
    private final String keywordKey = "SearchKeyword";
    RecyclerView keywordList;
    private RingtoneAdapter ringtoneAdapter;
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Scroll position that showResults restores; SearchScrollListener updates it, and it is reset
     * to 0 when a query starts or a keyword download loads page 1.
     */
    int firstVisibleIndex = 0;
    List<Ringtone> results;
    /**
     * Set by SearchTask when a page comes back empty; SearchScrollListener then stops asking for
     * more.
     */
    boolean noMoreResults;
    /**
     * False while a SearchTask runs, from its onPreExecute until its onPostExecute; runNext reads
     * it to hold back scroll-triggered loads.
     */
    private boolean loadFinished;
    StringCallback keywordListener;
    /**
     * Last page requested; reset to 0 for each query and incremented by each SearchTask before it
     * fetches, so the first task fetches page 1.
     */
    int page;
    String query;
    private String keyword;
    /**
     * True after a new query and false after a scroll-triggered load; together with loadFinished
     * it decides whether runNext may start a task now.
     */
    boolean canLoadMore;
    TaskQueue taskQueue;
    KeywordLoadTask keywordLoadTask;
    /**
     * Number of leading server keywords KeywordLoadTask skips before shuffling the rest; defaults
     * to 3 and may be overridden from preferences in setupViews.
     */
    private int fixedKeywordCount;


    public SearchFragment() {
        this.firstVisibleIndex = 0;
        results = new ArrayList<>();
        noMoreResults = false;
        loadFinished = false;
        page = 0;
        query = "";
        keyword = "";
        canLoadMore = false;
        taskQueue = new TaskQueue();
        fixedKeywordCount = 3;
        onScrollListener = new SearchScrollListener(this);
        keywordListener = new SearchQueryListener(this);
    }

    /**
     * Show search results
     *
     * @param results Search results
     */
    private void showResults(List<Ringtone> results) {
        // Only non-empty lists go through prepareRingtones.
        if (results != null && results.size() > 0) {
            RingtoneUtils.prepareRingtones(results);
        }

        // The first results create the adapter and attach the scroll listener, so scroll-triggered
        // paging can only start after something has been shown.
        if (ringtoneAdapter == null) {
            ringtoneAdapter = new RingtoneAdapter(getHostActivity(), listType, results);


            ringtoneAdapter.setCallback(favoriteUpdateListener);
            ringtoneAdapter.setViewCallback(itemBinder);
            listView.setOnScrollListener(onScrollListener);
            listView.setAdapter(ringtoneAdapter);
        } else {
            // page is already incremented by the task, so a new query's first results arrive with
            // page 1 and replace the list, while page 2 and later are appended.
            if (page <= 1) {
                ringtoneAdapter.setRingtones(results);
                listView.scheduleLayoutAnimation();
            } else {
                ringtoneAdapter.addRingtones(results);
            }
        }

        listView.setVisibility(View.VISIBLE);
        // Restores the saved scroll position, which is 0 after a new query or a first-page keyword
        // download.
        listView.setSelection(firstVisibleIndex);

        ViewGroup.LayoutParams layoutParams;
        // Non-empty results make the list fill its parent; an empty list wraps its content.
        if (results.size() > 0) {
            layoutParams = listView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (results.size() == 0) {
            layoutParams = listView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }


    /**
     * Show key word list
     *
     * @param keywords key word list
     */
    private void showKeywords(List<String> keywords) {
        try {
            // A two-column vertical grid; each call builds a fresh adapter and click listener
            // bound to the list just loaded.
            LinearLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 2);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            KeywordAdapter adapter = new KeywordAdapter(keywords);
            keywordList.setLayoutManager(layoutManager);
            final Context context = getHostActivity();
            LayoutAnimationController animation = AnimationUtils.
                    loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
            keywordList.setLayoutAnimation(animation);

            adapter.setItemClickListener(new KeywordClickListener(this, keywords));
            keywordList.setAdapter(adapter);
            keywordList.setVisibility(View.VISIBLE);
            // Showing keywords hides the result list; SearchQueryListener hides the keyword list
            // when a non-empty query starts.
            listView.setVisibility(View.GONE);
        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
        }
    }


    /**
     * Show toast message in Ui thread
     *
     * @param messageResId id of message need showed
     */
    private void showMessage(int messageResId) {
        // Posts through runOnUiThread so it can be called off the UI thread; ToastRunnable builds
        // and shows the toast.
        getHostActivity().runOnUiThread(new ToastRunnable(this, messageResId));
    }


    @Override
    public void onDestroyView() {
        // Drops pending searches and cancels keyword loading before super.onDestroyView(). A
        // SearchTask already handed to the executor is no longer queued and keeps running.
        if (taskQueue != null) {
            taskQueue.clearQueue();
            taskQueue = null;
        }
        if (keywordLoadTask != null) {
            keywordLoadTask.cancel(true);
            keywordLoadTask = null;
        }

        super.onDestroyView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    protected void setupViews(View view) {
        try {
            listType = "home_ringtone";
            listView = (ListView) view.findViewById(R.id.listsearch_ringtone);
            keywordList = (RecyclerView) view.findViewById(R.id.list_keyword);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
            // The preference may override the skip count before any keyword load starts.
            fixedKeywordCount = PrefsManager.getInstance().getInt("fixedKeywordNum", fixedKeywordCount);

            SearchActivity activity = getHostActivity();
            // Registers keywordListener with the host activity under this class's name so later
            // query changes reach it.
            activity.addSearchListener(getClass().getName(), keywordListener);

            keyword = activity.consumeSearchKey();
            // The initial query comes from consumeSearchKey(). Null or empty starts on keyword
            // suggestions.
            keywordListener.onValue(!TextUtils.isEmpty(keyword) ? keyword : "");

            Analytics.getInstance().setScreen(getHostActivity(), "SearchScreen");
        } catch (Exception ex) {
            RingtoneUtils.logError(ex, "Error: ");
        }
    }

    @Override
    public View getItemView(int index) {
        if (listView == null || index < 0) {
            return null;
        }

        // Visible rows are taken from the ListView; other rows are built fresh by the adapter with
        // no recycled view. With first visible 5 and 4 children the range is 5 to 8: index 7
        // returns child 2, and index 10 gets a new view.
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (index < firstListItemPosition || index > lastListItemPosition) {
            return listView.getAdapter().getView(index, null, listView);
        } else {
            final int childIndex = index - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public Ringtone getNextRingtone() {
        try {
            // position is the index of the current item; any failure is logged and yields an empty
            // Ringtone rather than null.
            return ((RingtoneAdapter) listView.getAdapter()).getItem(position + 1);
        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
            return new Ringtone();
        }
    }

    /**
     * Preload next item in list, support for play item instantly
     */
    @Override
    public void preloadNextItem() {
        try {
            final RingtoneAdapter adapter = (RingtoneAdapter) listView.getAdapter();
            // Stops when there is no adapter or no item after position; with 10 items and position
            // 9 nothing is preloaded.
            if (adapter == null || adapter.getCount() <= position + 1) {
                return;
            }

            final Ringtone nextRingtone = getNextRingtone();
            final View itemView = getItemView(position + 1);
            if (itemView == null) {
                return;
            }

            ImageView iconStatus = (ImageView) itemView.findViewById(R.id.icon_ringtone_status_left);
            ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progressBarTimeRingDetail);
            // Plays the next item through the base fragment's playItem, using that row's status
            // icon and progress bar.
            playItem(progress, iconStatus, nextRingtone, position + 1);
        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
        }
    }


    /**
     * Keep searching task list, manage the execution flow of tasks
     */
    class TaskQueue {
        /**
         * Created on first enqueue and detached by runNext while it picks a task; null means
         * nothing is waiting.
         */
        private Queue<SearchTask> pending = null;

        private TaskQueue() {
        }

        TaskQueue enqueue(SearchTask task) {
            if (pending == null) {
                pending = new LinkedBlockingQueue<>();
            }
            pending.add(task);
            return this;
        }

        private void clearQueue() {
            try {
                if (pending != null && pending.size() > 0) {
                    pending.clear();
                }
            } catch (Exception ex) {
                RingtoneUtils.logError(ex, "clear tasks failed");
            }
        }

        private void enqueueAll(Collection<SearchTask> tasks) {
            for (SearchTask task : tasks) {
                enqueue(task);
            }
        }

        /**
         * Runs the next pending task and keeps the rest queued
         */
        synchronized final void runNext() {
            // Returns when nothing is queued, or when a scroll-triggered load (canLoadMore false)
            // arrives while a search still runs (loadFinished false); that task then waits for the
            // running task's onPostExecute to call runNext.
            if (!canLoadMore && !loadFinished || pending == null)
                return;

            // When offline the queue is left in place, so a later runNext can still start it.
            if (!NetworkUtils.isConnected(getContext())) {
                showMessage(R.string.msg_toast_connect_network);
                return;
            }

            Queue<SearchTask> toRun = pending;
            pending = null;
            // Only scroll-triggered loads wait 200 ms, on the calling thread, before starting.
            if (!canLoadMore) {
                try {
                    java.lang.Thread.sleep(200);
                } catch (Exception ex) {
                    RingtoneUtils.logError(ex, "Error wait");
                }
            }
            // Only the head task runs, and it is dropped without running if the query is empty.
            // The rest go back into a new queue for the next runNext.
            SearchTask task = toRun.poll();
            if (task != null && query != null && query.length() > 0) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
            }

            enqueueAll(toRun);
        }
    }

    /**
     * Task process a search request
     */

    static class SearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {

        private WeakReference<SearchFragment> fragmentRef;

        SearchTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            SearchFragment frag = fragmentRef.get();
            if (frag == null || frag.getActivity() == null) {
                return;
            }
            frag.showProgress();
            // Marks a search as running, so runNext defers scroll-triggered loads until
            // onPostExecute.
            frag.loadFinished = false;
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            SearchFragment frag = fragmentRef.get();
            if (frag == null || frag.getActivity() == null) {
                return;
            }
            // An empty page marks the end of results, which stops SearchScrollListener from
            // loading more; the list already shown is kept.
            if (ringtones != null && ringtones.size() > 0) {
                frag.showResults(ringtones);
                frag.noMoreResults = false;
            } else {
                frag.noMoreResults = true;
            }

            frag.loadFinished = true;

            if (ringtones.size() == 0) {
                frag.showMessage(R.string.empty_result);
            }
            frag.hideProgress();
            // Starts the next queued task, if any, now that loadFinished is true.
            frag.taskQueue.runNext();
            frag.getHostActivity().hideKeyboard();
        }

        @Override
        protected List<Ringtone> doInBackground(String... keys) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);
                return Collections.emptyList();
            }


            String key = keys.length > 0 ? keys[0] : "";
            // Incremented on the worker thread before fetching, so page counts requests started,
            // including ones that fail.
            fragment.page++;

            try {
                // Fetch order: a list key through fetchByType, then a hashtag key resolved to a
                // collection, then a plain keyword download. Each later step runs only while the
                // result is still null.
                List<Ringtone> newRingtones = fetchByType(fragment, key);

                if (newRingtones == null) {
                    // A key counts as a hashtag only with a leading hash and at least two more
                    // characters, as in "#ab".
                    if (key.startsWith("#") && key.length() > 2) {
                        Ringtone ringtone = fragment.getHostActivity().getSelectedRingtone();
                        // A non-null result of getSelectedRingtone() overrides the key. Clearing
                        // the selection makes that override apply once.
                        String collectionKey = ringtone != null ? ringtone.getId() : key;

                        fragment.getHostActivity().setSelectedRingtone(null);
                        com.welmevan.animal.collections.model.Collection collection =
                                fragment.findCollection(collectionKey);

                        if (collection != null) {
                            newRingtones = fetchByType(fragment, collection.getHashtag());
                            if (newRingtones == null) {
                                // The bucket fallback serves only page 1; later pages of a
                                // collection search return an empty list, which ends paging.
                                if (fragment.page != 1) {
                                    return new ArrayList<>();
                                }
                                newRingtones = RingtoneRepository.getRingtonesByBucket("", collection.getId());
                            }
                        }
                    }
                }

                if (newRingtones == null) {
                    // Logged only when the search falls through to a plain keyword download.
                    Analytics.getInstance().logEvent("SearchKeyword", 1);
                    // The first page of a keyword download scrolls back to the top; later pages
                    // append and keep the position.
                    if (fragment.page <= 1) {
                        fragment.firstVisibleIndex = 0;
                    }
                    newRingtones = RingtoneRepository.downloadRingtones(key, fragment.page);
                }

                RingtoneUtils.applyDownloadedFiles(newRingtones);
                return newRingtones;
            } catch (Exception ex) {
                RingtoneUtils.logError(ex);
                // Failures come back as an empty list, so onPostExecute handles them like the end
                // of results.
                return new ArrayList<>();
            }
        }

        /**
         * Returns null for keys that are not list keys. The top new and top download lists have
         * one page, so for later pages they also return null and the caller falls through.
         */
        private List<Ringtone> fetchByType(SearchFragment fragment, String type) {
            if (RingtoneUtils.KEY_TOP_DOWN.equals(type)) {
                if (fragment.page != 1) return null;
                return RingtoneRepository.getTopDownRingtones();
            }

            if (RingtoneUtils.KEY_TOP_NEW.equals(type)) {
                if (fragment.page != 1) return null;
                return RingtoneRepository.getTopNewRingtones();
            }

            if (RingtoneUtils.KEY_DOWN_WORLDWIDE.equals(type)) {
                return RingtoneRepository.getDownWorldwide(fragment.page);
            }

            if (type.equals("newworldwide")) {
                return RingtoneRepository.getNewWorldwide(fragment.page);
            }
            return null;
        }
    }

    /**
     * Task load keyword list for query keyword
     */
    static class KeywordLoadTask extends AsyncTask<Void, Integer, List<String>> {
        private WeakReference<SearchFragment> fragmentRef;

        KeywordLoadTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SearchFragment frag = fragmentRef.get();
            // Liveness here is checked with getContext(), not getActivity().
            if (frag == null || frag.getContext() == null) {
                return;
            }
            frag.showProgress();
        }

        @Override
        public void onPostExecute(List<String> keywords) {
            super.onPostExecute(keywords);
            SearchFragment frag = fragmentRef.get();
            if (frag == null || frag.getContext() == null) {
                cancel(true);
                return;
            }

            frag.hideProgress();

            // An empty keyword list leaves the grid as it was.
            if (keywords.size() == 0) return;

            // The three fixed keys lead the shown list, in the order KeywordClickListener maps to
            // its hashtags.
            List newKeywords = new ArrayList(Arrays.asList(RingtoneUtils.KEY_TOP_NEW,
                    RingtoneUtils.KEY_TOP_DOWN, RingtoneUtils.KEY_DOWN_WORLDWIDE));
            // Skips the first fixedKeyNum server keywords and shows up to 11 of the rest in random
            // order. With fixedKeywordCount 3 and 20 keywords, 17 are shuffled and 11 kept, so 14
            // are shown; with only 3 keywords just the fixed keys appear.
            int fixedKeyNum = Math.min(frag.fixedKeywordCount, keywords.size());

            if (keywords.size() > fixedKeyNum) {
                List tmp = new ArrayList();
                for (int i = fixedKeyNum; i < keywords.size(); i++) {
                    tmp.add(keywords.get(i));
                }
                Collections.shuffle(tmp);
                newKeywords.addAll(tmp.subList(0, Math.min(11, tmp.size())));
            }

            frag.showKeywords(newKeywords);
        }

        @Override
        public List<String> doInBackground(Void... args) {
            // Runs on the thread pool started by SearchQueryListener; onDestroyView cancels it.
            return RingtoneRepository.getKeywords();
        }
    }
}
