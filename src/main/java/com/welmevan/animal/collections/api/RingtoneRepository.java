/*
 * Static entry point that builds requests through ApiConfig, fetches JSON text through HttpLoader
 * and parses it with Gson into lists of ringtones, collections, notifies, apps and keywords. Reads
 * go through fetchText, the cached path, or fetchTextOrEmpty, the uncached one; both try a second
 * time after an exception and turn a second failure into an empty string. Parse and fetch failures
 * are logged and end in an empty list, or in null for the origin storage. Several lists are cached
 * in static fields and fetched again while they are empty, and reset empties most of them. When a
 * result is empty and PrefsManager reports full-data mode, built-in lists from LocalDataManager
 * are returned instead.
 */
package com.welmevan.animal.collections.api;

import static com.welmevan.animal.collections.network.RingtoneUtils.logError;
import static com.welmevan.animal.collections.network.RingtoneUtils.logErrorMessage;
import static com.welmevan.animal.collections.network.RingtoneUtils.maxCacheSize;
import static com.welmevan.animal.collections.network.RingtoneUtils.moreAppCount;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.model.App;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.model.ObjectJson;
import com.welmevan.animal.collections.model.OriginStorage;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.LocalDataManager;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RingtoneRepository {
    private static final String TAG = "com.welmevan.animal.collections.h.b";
    /**
     * Static caches shared by every caller. A null or empty list counts as not loaded, so the
     * matching getter fetches again; keywords starts empty, the other caches start null.
     */
    private static List<String> keywords = new ArrayList();
    private static List<Ringtone> topDownRingtones = null;
    private static List<Ringtone> topNewRingtones = null;
    private static List<Collection> collections = null;
    private static List<App> moreApps = null;

    /**
     * Uses the cached path when useCache is true and the direct path otherwise. Any exception from
     * the first attempt leads to one more try through fetchTextRetry, even when useCache was true,
     * so a failing cache read still reaches the direct path. A second failure is logged and
     * becomes "", so callers test for emptiness instead of catching.
     */
    public static String fetchTextOrRetry(RequestUrl request, boolean useCache) {
        try {
            if (useCache) {
                return HttpLoader.loadCached(request.getUrl());
            }
            return HttpLoader.fetchTextRetry(request.getUrl());
        } catch (Exception e) {
            logError(e, TAG, "Exception");
            try {
                return HttpLoader.fetchTextRetry(request.getUrl());
            } catch (Exception ee) {
                logError(ee, TAG, "Exception");
                return "";
            }
        }

    }

    public synchronized static List<Ringtone> getNewWorldwide(int page) {

        // maxCacheSize serves as the page size here.
        List<Ringtone> ringtones = requestRingtones("newworldwide", page, maxCacheSize);

        // The fallback is added only for the first page. The local list passes through a HashSet,
        // so repeats inside it are dropped and its order is not kept; fetchRingtones always
        // returns a new ArrayList, so addAll can extend it.
        if (page == 1 && shouldFallback(ringtones)) {
            ringtones.addAll(new HashSet<Ringtone>(LocalDataManager.loadTopNew(MainApplication.getInstance().getApplicationContext())));
        }

        return ringtones;
    }

    /**
     * Each parsed item is replaced by what online(true) returns before it is added. An exception
     * while fetching, parsing or iterating is logged and the items added so far are kept, so the
     * list can be partial; null or empty text gives an empty list.
     */
    private static List<Ringtone> fetchRingtones(RequestUrl builder) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            String json = fetchText(builder);
            if (json != null && !json.isEmpty()) {
                ObjectJson<Ringtone> data = new Gson().fromJson(json, ObjectJson.getType(Ringtone.class));
                for (Ringtone ringtone : data.getData()) {
                    ringtones.add(ringtone.online(true));
                }
            }

        } catch (Exception e) {
            logError(e, TAG, "Exception");
        }
        return ringtones;
    }

    public static List<Notify> getNotifies(ApiConfig.RequestBuilder builder, Set<String> hiddenIds) {
        List<Notify> lists = new ArrayList<>();

        try {
            // The builder's query and tag slots carry the first and last open times in
            // milliseconds, falling back to the current time when unset, and its page slot carries
            // the hidden ids joined by commas: {"3","7"} gives "3,7" in the set's iteration order.
            String firsttime = String.valueOf(PrefsManager.getInstance().getLong("FirstOpenTime", System.currentTimeMillis()));
            String lasttime = String.valueOf(PrefsManager.getInstance().getLong("LastOpenTime", System.currentTimeMillis()));
            builder.withQuery(firsttime);
            builder.withTag(lasttime);
            builder.withPage(TextUtils.join(",", hiddenIds));
            ApiConfig.ParamRequestBuilder paramRequestBuilder = builder.build();

            // An empty built URL skips the request and the empty list is returned.
            if (!TextUtils.isEmpty(paramRequestBuilder.getUrl())) {

                // Uncached fetch, so each call asks the server again.
                String json = fetchTextOrEmpty(paramRequestBuilder, false);
                if (!TextUtils.isEmpty(json)) {
                    ObjectJson<Notify> data = new Gson().fromJson(json, ObjectJson.getType(Notify.class));
                    // Results are filtered again on this side: a notify whose id is in hiddenIds
                    // is dropped.
                    if (!hiddenIds.isEmpty()) {
                        for (Notify wsNotify : data.getData()) {
                            String id = wsNotify.getId();
                            if (!hiddenIds.contains(id)) {
                                lists.add(wsNotify);
                            }
                        }
                    } else {
                        lists.addAll(data.getData());
                    }
                }
            }
        } catch (Exception e) {
            logError(e, "getNotifies", "Exception");
        }
        return lists;
    }

    public static List<Ringtone> getSuggestions(String query, int limit) {
        List<Ringtone> listSuggests = new ArrayList<>();
        try {
            ApiConfig.SuggestionRequest request = ApiConfig.getInstance().newSuggestionBuilder()
                    .newSuggestion(URLEncoder.encode(query.trim(), "UTF-8"));
            request.withLimit(limit);
            String s = fetchText(request);
            if (s != null && s.length() > 0) {
                ObjectJson<Ringtone> dataSuggest = new Gson().fromJson(s, ObjectJson.getType(Ringtone.class));
                listSuggests.addAll(dataSuggest.getData());
            }

        } catch (Exception e) {
            logError(e, "getSuggestion", "Exception");
        }

        return listSuggests;
    }

    public static List<Ringtone> requestRingtones(String query, int page, int limit) {

        // query must not be null: trim runs outside any try block, so the exception reaches the
        // caller.
        ApiConfig.PagedListRequest builder = ApiConfig.getInstance().newPagedListBuilder()
                .newPagedList(encodeUrlPart(query.trim()));

        builder.withPage(page);
        builder.withLimit(limit);
        return fetchRingtones(builder);
    }


    public static List<Ringtone> getRingtonesByBucket(String tag, String id) {
        // With both blank an empty list comes back without a request; when both are given, the tag
        // wins and the id is ignored.
        if (isBlank(tag) && isBlank(id)) {
            return new ArrayList<Ringtone>();
        }

        List<Ringtone> ringtones;
        if (!isBlank(tag)) {
            ApiConfig.TagItemRequest builder = ApiConfig.getInstance().newTagItemRequest();
            builder.withTag(tag);
            ringtones = fetchRingtones(builder);
        } else {
            // Ids with these prefixes stand for the built-in lists
            if (id.startsWith("5000")) {
                // These early returns skip the count sort below, so the built-in lists keep their
                // own order; for example id "5000123" yields the top-new list.
                return getTopNewRingtones();
            } else if (id.startsWith("6000")) {
                return getTopDownRingtones();
            } else if (id.startsWith("7000")) {
                return getDownWorldwide(1);
            } else if (id.startsWith("8000")) {
                return getNewWorldwide(1);
            }
            ApiConfig.TagItemRequest builder = ApiConfig.getInstance().newTagItemRequest();
            builder.withId(id);
            ringtones = fetchRingtones(builder);
        }
        // Highest count first, through CountComparator(false).
        Collections.sort(ringtones, new CountComparator(false));
        return ringtones;
    }

    public static List<Notify> getNotifiesFor(String order, Set<String> exceptIds) {
        // The primary builder takes the given sort order; exceptIds is passed on as the hidden
        // set.
        ApiConfig.RequestBuilder builder = ApiConfig.getInstance().newPrimaryBuilder();
        builder.withSort(order);
        return getNotifies(builder, exceptIds);
    }

    /**
     * With withStats true this always fetches with stats and returns the result without touching
     * the cache. With withStats false an empty cache, including one left by a failed fetch,
     * triggers a new fetch.
     */
    private static List<Collection> loadCollections(boolean withStats) {
        if (isEmptyList(collections) || withStats) {
            List<Collection> loaded = new ArrayList<>();
            try {
                ApiConfig.TagItemRequest builder = ApiConfig.getInstance().newTagItemRequest();
                if (withStats) {
                    builder.enableStats();
                }

                String json = fetchText(builder);
                // The whole response text is logged on each fetch.
                logErrorMessage("collections " + json);

                if (!TextUtils.isEmpty(json)) {
                    ObjectJson<Collection> s = new Gson().fromJson(json, ObjectJson.getType(Collection.class));
                    loaded.addAll(s.getData());
                }
            } catch (Exception e) {
                logError(e, TAG, "Exception");
            }
            if (withStats) {
                return loaded;
            }
            // Even an empty result is stored; it counts as not loaded, so the next call fetches
            // again.
            collections = loaded;
        }
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(collections);
    }

    /**
     * Empties the caches so the next getter fetches again; collections is left as it is. moreApps
     * becomes an empty list, so updateMoreAppCount afterwards sets 0.
     */
    public static void reset() {
        keywords = new ArrayList();
        topDownRingtones = new ArrayList<>();
        topNewRingtones = new ArrayList<>();
        moreApps = new ArrayList<>();
    }

    public static boolean isBlank(String text) {
        // True for null, "" and whitespace only such as "  ".
        return text == null || text.trim().isEmpty();
    }

    private static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Orders ringtones by their count parsed as an integer, descending when ascending is false.
     */
    public static class CountComparator implements Comparator<Ringtone> {
        private boolean ascending;

        public CountComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * With counts "120" and "45" and ascending false, rateB.compareTo(rateA) is negative, so
         * the 120 ringtone comes first. A count that fails to parse, including null, is logged and
         * the pair compares as 1, placing a after b whatever the direction.
         */
        @Override
        public int compare(Ringtone a, Ringtone b) throws ClassCastException {
            try {
                Integer rateA = Integer.parseInt(a.getCount());
                Integer rateB = Integer.parseInt(b.getCount());
                if (this.ascending) {
                    return rateA.compareTo(rateB);
                }
                return rateB.compareTo(rateA);
            } catch (Exception e) {
                logError(e);
                return 1;
            }
        }
    }

    /**
     * Returns wall-clock milliseconds for opening the connection and reading the whole body, which
     * is only logged. Connect is limited to 2000 ms and each read to 1000 ms; any failure,
     * timeouts included, returns -1.
     */
    public static long measureDownloadTime(String url) {

        try {
            long t = System.currentTimeMillis();

            URL url1 = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setReadTimeout(1000);
            urlConnection.setConnectTimeout(2000);
            urlConnection.connect();
            InputStream response = urlConnection.getInputStream();
            try {
                String status = RingtoneUtils.readStream(response);
                logErrorMessage(url + " status: " + status);
            } finally {
                // In finally, so the stream is closed and the connection dropped even when reading
                // the body fails.
                response.close();
                urlConnection.disconnect();
            }

            return System.currentTimeMillis() - t;
        } catch (Exception e) {
            logError(e, "timeToGetFile");
            return -1L;
        }
    }

    private static String fetchText(RequestUrl builder) {
        // Every internal read in this class goes through the cached path.
        return fetchTextOrRetry(builder, true);
    }

    /**
     * Same second attempt and "" result as fetchTextOrRetry, but both attempts skip the cache and
     * pass reportErrors through to HttpLoader.fetchText.
     */
    public static String fetchTextOrEmpty(RequestUrl request, boolean reportErrors) {
        try {
            return HttpLoader.fetchText(request.getUrl(), reportErrors);
        } catch (Exception e) {
            logError(e, TAG, "Exception");
            try {
                return HttpLoader.fetchText(request.getUrl(), reportErrors);
            } catch (Exception ee) {
                logError(ee, TAG, "Exception");
                return "";
            }
        }

    }

    public static List<Collection> getCollections() {
        return loadCollections(false);
    }

    public synchronized static List<Ringtone> getDownWorldwide(int page) {
        List<Ringtone> ringtones = requestRingtones("downworldwide", page, maxCacheSize);
        // Same first-page fallback as getNewWorldwide, drawing on
        // LocalDataManager.getTopDownRingtones instead of loadTopNew.
        if (page == 1 && shouldFallback(ringtones)) {
            ringtones.addAll(new HashSet(LocalDataManager.getTopDownRingtones()));
        }
        return ringtones;
    }

    public static List<Ringtone> downloadRingtones(String query, int page) {
        // Unlike requestRingtones, no limit is set and no local fallback is added.
        ApiConfig.PagedListRequest builder = ApiConfig.getInstance().newPagedListBuilder()
                .newPagedList(encodeUrlPart(query.trim()));
        builder.withPage(page);
        return fetchRingtones(builder);
    }


    public static void sendFeedback(String message, String email) {
        // Message and email are both encoded with encodeUrlPart; the response is ignored, and
        // failures end logged inside fetchTextOrEmpty.
        ApiConfig.TaggedRequest request = ApiConfig.getInstance().newTaggedRequest(encodeUrlPart(message));
        request.withValue(encodeUrlPart(email));
        fetchTextOrEmpty(request, false);
    }

    private static boolean shouldFallback(List list) {
        // An empty result is replaced only when the full-data flag is also set; otherwise it stays
        // empty.
        return isEmptyList(list) && PrefsManager.getInstance().isFullData();
    }

    private static String encodeUrlPart(String t) {
        try {
            // "dog bark" encodes to "dog+bark" and then becomes "dog%20bark". A literal "+" in the
            // input was already encoded as "%2B", so the replacement touches only spaces. If
            // encoding throws, the input is returned as given, untrimmed.
            t = URLEncoder.encode(t.trim(), "UTF-8");
            t = t.replace("+", "%20");
        } catch (Exception e) {
        }

        return t;
    }


    public synchronized static List<String> getKeywords() {
        // Once it holds entries, the cached list itself is returned, not a copy.
        if (!isEmptyList(keywords))
            return keywords;

        // The field is replaced before fetching, so an exception during parsing leaves the
        // keywords added so far as the cache.
        keywords = new ArrayList<>();
        try {
            String s = fetchText(ApiConfig.getInstance().newMainRequest());

            if (!TextUtils.isEmpty(s)) {
                ObjectJson<LinkedTreeMap> rs = new Gson().fromJson(s, ObjectJson.getType(LinkedTreeMap.class));
                if (rs.getData().size() > 0) {
                    // Only the first entry's "keyword" value is read, split on commas and trimmed:
                    // "cat, dog ,bird" gives cat, dog and bird. String.split drops trailing empty
                    // pieces, so "a,b," gives two keywords, while "a,,b" keeps an empty one.
                    LinkedTreeMap entry = rs.getData().get(0);
                    String keys = (String) entry.get("keyword");
                    String[] listKeys = keys.split(",");
                    for (String k : listKeys) {
                        k = k.trim();
                        keywords.add(k);
                    }
                }
            }

        } catch (Exception e) {
            logError(e, "getKeywords", "Exception: " + ApiConfig.getInstance().newMainRequest());
        }

        // The local statistics list is returned but not cached, so the empty cache makes the next
        // call fetch again.
        if (shouldFallback(keywords))
            return LocalDataManager.getStatistics();
        else {
            return new ArrayList(keywords);
        }
    }

    private static List<Ringtone> copyRingtones(List<Ringtone> source) {
        return new ArrayList(source);
    }

    /**
     * Fetches only while the cache is empty. moreAppCount is set to the app count whenever the list
     * is non-empty.
     */
    public static synchronized List<App> getMoreApps() {

        try {

            // moreApps is replaced with an empty list before the fetch, so a failed or empty fetch
            // leaves it empty and the next call tries again.
            if (moreApps == null || moreApps.size() == 0) {
                moreApps = new ArrayList<>();
                String rs = fetchText(ApiConfig.getInstance().newRankRequest());

                if (rs != null && rs.length() > 0) {
                    ObjectJson<App> rankObjectJson = new Gson().fromJson(rs, ObjectJson.getType(App.class));
                    moreApps.addAll(rankObjectJson.getData());
                    k.a.a.b.b_2.a(rs);
                }
            }
            if (moreApps.size() > 0)
                moreAppCount = moreApps.size();
        } catch (Exception e) {
            logError(e, "getMoreApps", "Exception: " + ApiConfig.getInstance().newRankRequest().getUrl());
        }

        // Returns a copy of the cache.
        return new ArrayList<>(moreApps);
    }


    public static List<Notify> getNotifiesNone() {
        // Secondary builder with sort "none" and no hidden ids.
        ApiConfig.RequestBuilder builder = ApiConfig.getInstance().newSecondaryBuilder();
        builder.withSort("none");
        return getNotifies(builder, new HashSet<>());
    }

    public static List<Collection> refreshCollections() {
        return loadCollections(true);
    }

    public static OriginStorage getOriginStorage() {

        try {
            // One uncached attempt with no retry; the result is null when the response is empty or
            // anything fails, so callers must check for null.
            String json = HttpLoader.fetchText(ApiConfig.getInstance().getOriginStorageUrl(), false);
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, OriginStorage.getType());
            }
        } catch (Exception e) {
            logError(e, "getOriginStorage");
        }
        return null;
    }


    public static void updateMoreAppCount() {
        // Throws NullPointerException while moreApps is still null, that is before getMoreApps or
        // reset has run.
        moreAppCount = moreApps.size();
    }

    public synchronized static List<Ringtone> getTopDownRingtones() {

        // A local fallback is returned without being cached, so topDownRingtones keeps the empty
        // list and the next call fetches again; otherwise callers get a copy.
        if (isEmptyList(topDownRingtones)) {
            topDownRingtones = fetchRingtones(ApiConfig.getInstance().newPopularRequest());
            if (shouldFallback(topDownRingtones)) {
                return LocalDataManager.getTopDownRingtones();
            }
        }
        return copyRingtones(topDownRingtones);
    }

    public synchronized static List<Ringtone> getTopNewRingtones() {
        // Same caching and fallback rules as getTopDownRingtones, using the latest-ringtones
        // request.
        if (isEmptyList(topNewRingtones)) {
            topNewRingtones = fetchRingtones(ApiConfig.getInstance().newLatestRequest());
            if (shouldFallback(topNewRingtones)) {
                return LocalDataManager.getTopNewRingtones();
            }
        }
        return copyRingtones(topNewRingtones);
    }
}
