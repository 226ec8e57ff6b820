/*
 * Gathers static helpers and process-wide static state used across screens. Favourites are stored
 * in preferences as one JSON array. Downloads and the default online list are stored as sets of
 * ringtone JSON strings, read back by readRingtones and held in onlineCache and downloadCache
 * until clearCaches or deleteMediaFile drops them. Counters keep an in-memory copy that is loaded
 * on first read and written back on each change. Start-up code fills ApiConfig from properties,
 * and also starts the Remote Config fetch and the server check.
 */
package com.welmevan.animal.collections.network;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.listener.VoidCallback;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.CommonInfo;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.model.WInputStream;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.types.CollectionKind;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Static helpers shared across the app: logging, stored lists (favourites, downloads, cached
 * ringtones, collections), saved files, counters and start-up configuration.
 */
public class RingtoneUtils {

    /**
     * Tag used for every Log call in this class.
     */
    private static final String TAG = "RingtoneUtils";
    /**
     * Compared with the running package name by isPackageMatch.
     */
    private static final String APP_PACKAGE = "com.welmevan.animal.collections";
    /**
     * Subfolder that saveRingtoneFile creates under each public media directory.
     */
    private static final String APP_FOLDER = "AnimalRingtones";
    /**
     * Preference key holding all favourites as a single JSON array.
     */
    private static final String KEY_FAVORITES = "favorite_ringtones";
    /**
     * Preference key holding downloads as a string set, with one ringtone JSON per entry.
     */
    private static final String KEY_DOWNLOADED = "cached_data_down";
    /**
     * Preference key of the daily ringtone counter.
     */
    private static final String KEY_COUNTER = "ringtone_counter";

    /**
     * Search keys of the three fixed lists; "topnew" and "topdown" are also what the deep links
     * /top-news and /top-downloads put in (StartActivity).
     */
    public static final String KEY_TOP_NEW = "topnew";
    public static final String KEY_TOP_DOWN = "topdown";
    public static final String KEY_DOWN_WORLDWIDE = "downworldwide";

    /**
     * SimpleDateFormat is not thread-safe, so these shared formatters should be used from one
     * thread at a time.
     */
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());

    /**
     * Turned on by a four-finger touch; gates the message logs, not the error logs.
     */
    public static boolean loggingEnabled = false;
    /**
     * Number of more apps, shown as the badge and lowered on each app click.
     */
    public static int moreAppCount = 0;
    public static int maxCacheSize = 50;
    public static int pageSize = 10;
    /**
     * Latest version number and whether the update is required, from CommonInfo.latestVersion.
     */
    public static int latestVersionCode = 0;
    public static boolean updateRequired = false;
    /**
     * Set once the update dialog has been shown.
     */
    public static boolean updateDialogShown = false;
    /**
     * null means not loaded yet. The getters fill these from preferences on first use and return
     * copies.
     */
    public static List<Ringtone> onlineCache = null;
    public static List<Ringtone> downloadCache = null;
    public static CommonInfo commonInfo = null;
    /**
     * Offset between the device clock and the server's, in ms; 0 means not measured yet.
     */
    public static long serverTimeOffset = 0L;
    public static String configVersion = "";
    public static String defaultConfigVersion = "";
    public static String monitorUrl = "";

    /**
     * One hour by default, replaced by reloadDelayConfig when a valid stored value exists.
     */
    private static long fetchDelaySeconds = 3600L;
    /**
     * -1 marks the counter as not yet read from preferences.
     */
    private static int ringtoneCounter = -1;
    /**
     * Kept only in memory, so it starts again at 0 with each new process.
     */
    private static int sessionCount = 0;
    /**
     * Each font is loaded lazily, once per process, by its synchronized getter.
     */
    private static Typeface regularFont;
    private static Typeface semiboldFont;

    public static void logError(Throwable e, String... messages) {
        // Error logs always print and are also sent to Crashlytics, whatever loggingEnabled says.
        // The messages are joined with single spaces.
        Log.e(TAG, TextUtils.join(" ", messages), e);
        Crashlytics.logException(e);
    }

    public static void logErrorMessage(String message) {
        if (loggingEnabled) {
            Log.e(TAG, message);
        }
    }

    public static void logValues(Object... values) {
        if (loggingEnabled) {
            Log.d(TAG, Arrays.toString(values));
        }
    }

    public static boolean isBlank(String text) {
        // Null, empty and whitespace-only text all count as blank.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        // Checks against the platform's email pattern; a null argument throws in matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even on failure; an IOException from
        // reading still propagates to the caller.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(stream, out);
            return out.toString("UTF-8");
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies through an 8 KB buffer until read returns -1. Neither stream is closed here.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Creates base/names[0]/names[1]/… if missing and returns it.
     */
    public static File ensureDirectory(File base, String... names) {
        File dir = base;
        for (String name : names) {
            dir = new File(dir, name);
        }
        // The result of mkdirs is ignored, so the returned File may not exist if creation failed.
        // With no names, the base directory itself is created.
        dir.mkdirs();
        return dir;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the running services the platform reports.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Up to three items of the list, in random order.
     */
    public static <T> List<T> pickRandomItems(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        Collections.shuffle(copy);
        // The sublist is copied into a new list, so the result does not share storage with the
        // shuffled copy. Fewer than three items are all returned, and an empty list gives an empty
        // result.
        return new ArrayList<>(copy.subList(0, Math.min(3, copy.size())));
    }

    /**
     * The value holds ";"-separated entries "CC=url1,url2"; the entry of the country wins, else
     * the "OT" entry or a plain "url1,url2" list.
     */
    public static List<String> splitUrls(String country, String value) {
        String own = null;
        String other = "";
        // Example: for country "DE" and value "DE=a,b;OT=c" the result is [a, b]. For "FR" it is
        // [c]. A plain value "a, b" gives [a, b].
        for (String entry : value.split(";")) {
            String[] parts = entry.split("=", 2);
            if (parts.length == 1 || parts[0].trim().equalsIgnoreCase("OT")) {
                // A later plain or "OT" entry overwrites an earlier one, so the last such entry
                // wins.
                other = parts[parts.length - 1];
            } else if (parts[0].trim().equalsIgnoreCase(country)) {
                own = parts[1];
            }
        }
        List<String> urls = new ArrayList<>();
        for (String url : (own != null ? own : other).split(",")) {
            // Each URL is trimmed and blank pieces are dropped; a value with no usable entry gives
            // an empty list.
            if (!url.trim().isEmpty()) {
                urls.add(url.trim());
            }
        }
        return urls;
    }

    /**
     * A random id made on first use and kept in preferences, so it stays the same across starts.
     */
    public static synchronized String getInstallationId(Context context) {
        // synchronized, so two concurrent first calls in the same process cannot each create and
        // store a different id.
        PrefsManager prefs = PrefsManager.fromContext(context);
        String id = prefs.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.put("installation_id", id);
        }
        return id;
    }

    /**
     * Query text put directly before the installation id.
     */
    public static String getIdParamName() {
        return "&iid=";
    }

    /**
     * Remote Config key of this app: the package with "_" for "." and the key appended.
     */
    public static String prefixWithPackage(Context context, String key) {
        // Example: for a package a.b and the key "delay" the result is "a_b_delay".
        return context.getPackageName().replace('.', '_') + "_" + key;
    }

    public static boolean isPackageMatch(Context context) {
        return APP_PACKAGE.equals(context.getPackageName());
    }

    /**
     * Loads properties from the stream, or from the asset "server.properties" when it is null,
     * and sets each public static String field of ApiConfig named by a key.
     */
    public static void configureServerUrls(InputStream in) {
        Properties props = new Properties();
        // Whichever stream is used, it is closed after loading, also when loading fails.
        try (InputStream stream = in != null ? in : MainApplication.getInstance().getAssets().open("server.properties")) {
            props.load(stream);
            // Only public fields are visited. Keys without a matching static String field are
            // ignored, and fields without a key keep their value. Any exception, a missing asset
            // included, is logged and stops the remaining assignments.
            for (Field field : ApiConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class && props.containsKey(field.getName())) {
                    field.set(null, props.getProperty(field.getName()));
                }
            }
        } catch (Exception e) {
            logError(e, "configureServerUrls");
        }
    }

    /**
     * The stored delay config is the Remote Config fetch interval in seconds.
     */
    public static void reloadDelayConfig() {
        String delay = PrefsManager.getInstance().getStringOrEmpty("delay_config_key").trim();
        // Only a plain run of digits replaces the interval; blank or other text keeps the previous
        // value.
        if (delay.matches("\\d+")) {
            fetchDelaySeconds = Long.parseLong(delay);
        }
    }

    public static void fetchRemoteConfig(Activity activity) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The interval is the cache age passed to fetch. Tying the listener to the activity makes
        // it stop being called once the activity stops.
        config.fetch(fetchDelaySeconds).addOnCompleteListener(activity, new RemoteConfigListener(config, activity));
    }

    /**
     * Picks the fastest storage and server on a background thread.
     */
    public static void startBackgroundTask() {
        // A plain thread, not tied to any lifecycle, runs ServerUrlChecker once.
        new Thread(new ServerUrlChecker()).start();
    }

    public static void createNotificationChannel2(Context context) {
        // NotificationChannel needs API 26 or later. Creating a channel whose id already exists
        // updates it rather than adding a second channel.
        NotificationChannel channel = new NotificationChannel("superfunnycollection_notify_channel_v2",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public static void clearCaches() {
        // With both caches dropped, the next getter calls read preferences again.
        onlineCache = null;
        downloadCache = null;
    }

    /**
     * Records that the detail screen has been seen.
     */
    public static void hideTutorial() {
        PrefsManager.getInstance().put("tutorial_shown", true);
    }

    public static synchronized Typeface getRegularFont(Context context) {
        // Loaded under the class lock, so the asset is read at most once per process.
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        }
        return regularFont;
    }

    public static synchronized Typeface getSemiboldFont(Context context) {
        if (semiboldFont == null) {
            semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/semibold.ttf");
        }
        return semiboldFont;
    }

    /**
     * Newest first, as stored by saveFavorites.
     */
    public static List<Ringtone> getFavorites(Context context) {
        // The "[]" default yields an empty list when nothing has been stored yet.
        String json = PrefsManager.fromContext(context).getString(KEY_FAVORITES, "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<Ringtone>>() {}.getType());
    }

    public static void saveFavorites(Context context, List<Ringtone> ringtones) {
        PrefsManager.fromContext(context).put(KEY_FAVORITES, new Gson().toJson(ringtones));
    }

    /**
     * Removes a favourite or adds it at the top; true when it is a favourite afterwards.
     */
    public static boolean toggleFavorite(Context context, Ringtone ringtone) {
        List<Ringtone> ringtones = getFavorites(context);
        // remove uses Ringtone.equals, so a stored copy with the same id is removed even if its
        // other fields differ. A false result means the ringtone was not a favourite, so it is
        // added at index 0.
        boolean added = !ringtones.remove(ringtone);
        if (added) {
            ringtones.add(0, ringtone.favorite(true));
        } else {
            ringtone.favorite(false);
        }
        // The list is written back in both branches.
        saveFavorites(context, ringtones);
        return added;
    }

    public static boolean checkFavorite(Context context, Ringtone ringtone) {
        return getFavorites(context).contains(ringtone);
    }

    /**
     * Parses stored ringtone JSON texts, ordered by their index, one entry per id.
     */
    private static List<Ringtone> readRingtones(Set<String> jsons) {
        List<Ringtone> all = new ArrayList<>();
        for (String json : jsons) {
            all.add(new Gson().fromJson(json, Ringtone.class));
        }
        // Collections.sort is stable, and the LinkedHashSet then keeps the first copy of each id,
        // the one with the lowest index. Example: copies of one id with indexes 3 and 1 keep the
        // index-1 copy.
        Collections.sort(all, new Comparator<Ringtone>() {
            @Override
            public int compare(Ringtone a, Ringtone b) {
                return Integer.compare(a.getIndex(), b.getIndex());
            }
        });
        return new ArrayList<>(new LinkedHashSet<>(all));
    }

    /**
     * The default online ringtones MainApplication stores in DEFAULT_ONLINE_CACHE_DATA.
     */
    public static List<Ringtone> getCachedRingtones() {
        if (onlineCache == null) {
            List<Ringtone> ringtones = readRingtones(PrefsManager.fromContext(null).getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA"));
            for (Ringtone ringtone : ringtones) {
                ringtone.online(true);
            }
            onlineCache = ringtones;
        }
        // The list is copied, so callers can change it without touching the cache, but the
        // Ringtone objects inside are shared.
        return new ArrayList<>(onlineCache);
    }

    /**
     * Saved files, oldest first.
     */
    public static List<Ringtone> getDownloadedRingtones() {
        if (downloadCache == null) {
            downloadCache = readRingtones(PrefsManager.getInstance().getStringSetOrEmpty(KEY_DOWNLOADED));
        }
        return new ArrayList<>(downloadCache);
    }

    /**
     * The bundled top new and top download lists of the country.
     */
    public static List<Ringtone> getLocalRingtones(Context context) {
        // The LinkedHashSet drops top-download entries whose id already appears in top new, so the
        // top-new order comes first.
        Set<Ringtone> local = new LinkedHashSet<>(LocalDataManager.loadTopNew(context));
        local.addAll(LocalDataManager.loadTopDown(context));
        for (Ringtone ringtone : local) {
            ringtone.online(true);
        }
        return new ArrayList<>(local);
    }

    public static List<Collection> getCollections() {
        return new Gson().fromJson(PrefsManager.getInstance().getString("collection_cache_data", "[]"), Collection.getListType());
    }

    /**
     * Points ringtones that were saved before at their local file.
     */
    public static void applyDownloadedFiles(List<Ringtone> ringtones) {
        List<Ringtone> downloaded = getDownloadedRingtones();
        for (Ringtone ringtone : ringtones) {
            // indexOf matches by id, so the downloaded entry supplies its file path and the
            // ringtone is marked offline.
            int i = downloaded.indexOf(ringtone);
            if (i >= 0) {
                ringtone.file(downloaded.get(i).getFile()).online(false);
            }
        }
    }

    /**
     * Marks the stored favourites in the list.
     */
    public static void prepareRingtones(List<Ringtone> ringtones) {
        List<Ringtone> favorites = getFavorites(null);
        for (Ringtone ringtone : ringtones) {
            // Sets the flag to true or false for every item, so stale flags are cleared as well.
            ringtone.favorite(favorites.contains(ringtone));
        }
    }

    private static String directoryOf(CollectionKind kind) {
        // Ringtone and contact-ringtone kinds share the ringtones directory; any kind not listed
        // goes to Downloads.
        switch (kind) {
            case RINGTONE:
            case CONTACT_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    /**
     * Downloads the ringtone (or copies its local file) into the app folder of the kind's public
     * directory. Returns null when it could not be saved. The caller (DetailActivity's
     * SetRingtoneTask) adds the saved ringtone to the downloaded list.
     */
    public static File saveRingtoneFile(Context context, Ringtone ringtone, CollectionKind kind) {
        try {
            File dir = ensureDirectory(Environment.getExternalStoragePublicDirectory(directoryOf(kind)), APP_FOLDER);
            // Characters not allowed in file names become "_", so "a/b" is saved as "a_b.mp3". Two
            // ringtones with the same name write to the same file.
            File file = new File(dir, ringtone.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp3");
            if (ringtone.isOnline()) {
                // Online ringtones are downloaded from a batch-request URL built from their
                // relative url; a null stream from the loader means failure.
                WInputStream stream = HttpLoader.downloadMp3(ApiConfig.getInstance().newBatchRequest().newItem(ringtone.getUrl()).getUrl());
                if (stream == null) {
                    return null;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(stream.getInputStream(), out);
                } finally {
                    // The download stream is closed in finally, even when the copy fails.
                    stream.close();
                }
            } else if (!file.getPath().equals(ringtone.getFile())) {
                try (InputStream in = new FileInputStream(ringtone.getFile()); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
            return file;
        } catch (Exception e) {
            // Any failure, storage errors included, is logged and turns into a null result.
            logError(e, "saveRingtoneFile");
            return null;
        }
    }

    /**
     * Deletes the file, its MediaStore row and its downloaded entries, then calls back.
     */
    public static void deleteMediaFile(Context context, String path, VoidCallback callback) {
        new File(path).delete();
        // Deletes the MediaStore row whose data column equals the path.
        context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(path),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        PrefsManager prefs = PrefsManager.getInstance();
        Set<String> saved = prefs.getStringSetOrEmpty(KEY_DOWNLOADED);
        // Loops over a copy because entries are removed from saved inside the loop. Every entry
        // with a matching file is removed, not only the first one.
        for (String json : new ArrayList<>(saved)) {
            if (path.equals(new Gson().fromJson(json, Ringtone.class).getFile())) {
                saved.remove(json);
            }
        }
        prefs.putStringSet(KEY_DOWNLOADED, saved);
        // Clearing the cache makes the next getDownloadedRingtones reread the edited set.
        downloadCache = null;
        // The callback runs on the calling thread, after the file, the MediaStore row and the
        // stored entries have been handled.
        callback.onDone();
    }

    /**
     * Ringtones set or downloaded today; MainActivity resets it on a new day.
     */
    public static int getRingtoneCounter() {
        if (ringtoneCounter < 0) {
            ringtoneCounter = PrefsManager.getInstance().getInt(KEY_COUNTER, 0);
        }
        return ringtoneCounter;
    }

    public static void incrementRingtoneCounter() {
        // Goes through getRingtoneCounter, so a counter not yet loaded is read before one is
        // added. Example: a stored 4 becomes 5, and 5 is saved.
        ringtoneCounter = getRingtoneCounter() + 1;
        saveRingtoneCounter();
    }

    public static void saveRingtoneCounter() {
        PrefsManager.getInstance().put(KEY_COUNTER, getRingtoneCounter());
    }

    public static void resetRingtoneCounter() {
        ringtoneCounter = 0;
        saveRingtoneCounter();
    }

    /**
     * In-list plays since the detail screen was last shown.
     */
    public static int getSessionCount() {
        return sessionCount;
    }

    public static void incrementSessionCount() {
        // Not persisted; it lives only in memory.
        sessionCount++;
    }

    public static void resetSessionCount() {
        sessionCount = 0;
    }
}
