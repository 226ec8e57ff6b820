/*
 * Starts the app: onCreate sets up preferences, analytics, remote config and ads, then launches
 * InitTask on a thread pool. In the background, loadCommonInfo fetches the shared config from an
 * inline host, a region-specific storage URL or remote config. parseConfigStream turns that text
 * into a CommonInfo and pushes its values into ApiConfig, RingtoneUtils and AnalyticsTracker.
 * applyCommonInfo then resolves the country, sets preference flags, initializes ApiConfig and
 * refreshes the cached default ringtone list when the config is newer. InitTask.initialized is
 * shared state: applyCommonInfo sets it, and onPostExecute reads it to decide whether to start
 * FullDataLoadTimer.
 */
package com.welmevan.animal.collections;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.welmevan.animal.collections.ads.InterstitialAdManager;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.analytics2.ConfigLoader;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.CommonInfo;
import com.welmevan.animal.collections.model.JsonSetting;
import com.welmevan.animal.collections.model.Ring;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.model.Settings;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.service.OriginStorageManager;
import com.welmevan.animal.collections.analytics.AnalyticsTracker;
import com.welmevan.animal.collections.network.CommonInfoStore;
import com.welmevan.animal.collections.network.LocalDataManager;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainApplication extends MultiDexApplication {
    private static MainApplication instance;
    /**
     * Entries are "<language>_<country>" pairs split from one comma-separated string;
     * detectCountryFromLocale matches them by language prefix.
     */
    private static final List<String> supportedLocales = Arrays.asList("ar_SA,az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,es_ES,fa_IR,fi_FI,fr_FR,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,pl_PL,pt_BR,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW".split(","));
    /**
     * onCreate replaces this with a value built from the device's Android ID, so this initial
     * value holds only until then.
     */
    public static String deviceId = "08A3885D9463AE365B56C859AF40041A";
    public static String appVersion = "1.0.3";
    private static boolean debugMode = false;
    /**
     * Set through setNeedsRefresh and read during startup: when true, default data is reloaded
     * even if the cache is not empty, and the main lists are fetched again.
     */
    boolean needsRefresh = false;

    /**
     * Tries three sources in order and returns the first parsed CommonInfo, or else a default
     * built from preferences. The inline host text wins unless it is empty or mentions "firebase".
     * After that the region-rewritten storage URL is tried, and last the remote config value.
     */
    private static synchronized CommonInfo loadCommonInfo(MainApplication application, InputStream inputStream) {
        // Reads and discards the first line, then closes the stream
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                RingtoneUtils.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    RingtoneUtils.logError(e2, "Exception");
                }
            }
        }

        PrefsManager prefsManager = PrefsManager.getInstance();
        // Passing false means that when the lookup URL gives no two-letter code, the stored
        // country is kept instead of being guessed from the locale.
        String countryCode = resolveCountryCodeOrFallback(ApiConfig.extraPath, prefsManager.getCountry(), false);
        try {
            String inlineJson = fetchText(ApiConfig.extraHost);
            // fetchText never returns null, so isEmpty is enough; a body containing "firebase"
            // sends the lookup on to the other sources instead of being parsed.
            if (inlineJson.isEmpty() || inlineJson.contains("firebase")) {
                String payload = fetchText(rewriteStorageUrl(countryCode, ApiConfig.extraFormat));
                if (!payload.isEmpty()) {
                    return parseConfigStream(payload, null);
                }
                String configPayload = FirebaseRemoteConfig.getInstance().getString(RingtoneUtils.prefixWithPackage(application.getApplicationContext(), "configs"));
                // A value without &quot; is parsed as it is if non-empty. An escaped value is
                // unescaped and parsed only while isFullData is false; in every other case control
                // falls through to the failure event below.
                if (!configPayload.contains("&quot;")) {
                    if (!configPayload.isEmpty()) {
                        return parseConfigStream(configPayload, null);
                    }
                } else if (!prefsManager.isFullData()) {
                    return parseConfigStream(configPayload.replace("&quot;", "\""), null);
                }
            } else {
                return parseConfigStream(inlineJson, null);
            }
        } catch (Exception e3) {
            // A network or remote config exception also ends at the failure event and the default
            // CommonInfo. A bad payload does not, because parseConfigStream catches its own
            // errors.
            RingtoneUtils.logError(e3, "MainApplication");
        }

        Analytics.getInstance().logEvent("RequestAllConfigFailed", 1);
        return CommonInfo.newCommonInfo(prefsManager);
    }

    public static CommonInfo parseCommonInfo(String json) {
        return parseConfigStream(json, null);
    }

    /**
     * Parses JSON shaped as a JsonSetting, keeps only its CommonInfo and saves it through
     * CommonInfoStore before applying it. Each optional field overrides its global only when
     * non-empty, so a missing field leaves the earlier ApiConfig values and endpoint preference in
     * place. Any exception, including a null result from Gson on empty input, returns a default
     * CommonInfo built from preferences.
     */
    private static CommonInfo parseConfigStream(String json, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                RingtoneUtils.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    RingtoneUtils.logError(e2, "Exception");
                }
            }
        }

        try {
            CommonInfo result = ((JsonSetting) new Gson().fromJson(json, JsonSetting.getType())).getCommonInfo();
            CommonInfoStore.saveCommonInfo(result);
            if (!TextUtils.isEmpty(result.getOriginStoragePattern())) {
                ApiConfig.versionFormat = result.getOriginStoragePattern();
            }

            if (!TextUtils.isEmpty(result.getUrlStorageFailed())) {
                ApiConfig.activeStorage = result.getUrlStorageFailed();
            }

            if (!TextUtils.isEmpty(result.getDelayConfig())) {
                RingtoneUtils.reloadDelayConfig();
            }

            if (!TextUtils.isEmpty(result.getEndpointMnt())) {
                PrefsManager.getInstance().put("endpoint_key", result.getEndpointMnt());
                AnalyticsTracker.getInstance().setEndpoint(result.getEndpointMnt());
            }

            // Besides turning the tracker off, this sets a JVM system property that the whole
            // process can read. A false value never turns the tracker back on.
            if (result.isSupportMnt()) {
                System.setProperty("isSupportMnt", "true");
                AnalyticsTracker.getInstance().setEnabled(false);
            }
            return result;
        } catch (Exception e3) {
            RingtoneUtils.logError(e3, "MainApplication");
            return CommonInfo.newCommonInfo(PrefsManager.getInstance());
        }
    }

    /**
     * Picks the first supported entry that starts with the device language and stores its country
     * part. For example, language "de" matches "de_DE", so "DE" is stored and returned. A language
     * with no entry returns "OT" and leaves preferences untouched.
     */
    public static String detectCountryFromLocale() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        for (String supported : supportedLocales) {
            if (supported.startsWith(lang)) {
                String code = supported.replace(lang + "_", "");
                PrefsManager.getInstance().setCountry(code);
                return code;
            }
        }
        return "OT";
    }

    private static String resolveCountryCode(String urlPath, String countryFallback) {
        return resolveCountryCodeOrFallback(urlPath, countryFallback, true);
    }

    /**
     * Looks a country up only when the current one is "OT" (in any case) and urlPath is non-empty;
     * otherwise countryFallback comes back unchanged. The reply is trimmed and upper-cased and is
     * saved only if it is exactly two characters, so " us\n" becomes "US". Any other reply gives
     * the locale guess or the fallback, depending on fallbackToLocale. An exception always gives
     * the fallback.
     */
    private static String resolveCountryCodeOrFallback(String urlPath, String countryFallback, boolean fallbackToLocale) {
        if ("OT".equalsIgnoreCase(countryFallback) && !urlPath.isEmpty()) {
            try {
                String location = HttpLoader.fetchText(urlPath.concat("?lang=").concat(Locale.getDefault().getLanguage()), false);
                if (location != null) {
                    String code = location.trim().toUpperCase();
                    if (code.length() == 2) {
                        PrefsManager.getInstance().put("setting_country", code);
                        return code;
                    }
                }
                return fallbackToLocale ? detectCountryFromLocale() : countryFallback;
            } catch (Exception e) {
                RingtoneUtils.logError(e, "getCountryCode()");
            }
        }
        return countryFallback;
    }

    /**
     * Needs the CommonInfo from loadCommonInfo, since the country URL, ApiConfig.init and the
     * default data fetch all read it. It returns false on every path.
     */
    public static synchronized boolean applyCommonInfo(MainApplication application, CommonInfo commonInfo, InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        try {
            if (debugMode) {
                fileOutputStream = new FileOutputStream(new File("fileName"));
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "checkBuild Error: " + e.getMessage());
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e2) {
                RingtoneUtils.logError(e2, "checkBuild Close Error: " + e2.getMessage());
            }
        }

        if (debugMode) {
            OutputStreamWriter writer = new OutputStreamWriter(System.out);
            try {
                writer.close();
            } catch (IOException e) {
            }
        }

        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                RingtoneUtils.logError(e, "Exception");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    RingtoneUtils.logError(e3, "Exception");
                }
            }
        }

        synchronized (MainApplication.class) {
            PrefsManager prefsManager = PrefsManager.getInstance();
            // Same lookup as in loadCommonInfo. If the result is still "OT", the config's own
            // country URL is tried with the locale fallback on, so a German locale can yield "DE"
            // here.
            String countryCode = resolveCountryCodeOrFallback(ApiConfig.extraPath, prefsManager.getCountry(), false);
            if ("OT".equalsIgnoreCase(countryCode)) {
                countryCode = resolveCountryCode(commonInfo.getCountryCodeURL(), "OT");
            }

            // Substring match: a delayCountries value of "US,DE" matches country "de". Setting
            // InitTask.initialized keeps full data off below and stops onPostExecute from starting
            // FullDataLoadTimer.
            if (!commonInfo.getDelayCountries().isEmpty() && commonInfo.getDelayCountries().toLowerCase().contains(countryCode.toLowerCase())) {
                InitTask.initialized = true;
            }

            // Full data is switched on here only for countries that are not delayed, and only
            // while the server is active; this code never switches it off.
            if (!InitTask.isInitialized() && !prefsManager.isFullData() && commonInfo.isActiveServer()) {
                prefsManager.put("getfulldata", true);
            }

            // Countries listed in ifbCountries only get AdMob ads
            if (commonInfo.getIfbCountries().toLowerCase().contains(countryCode.toLowerCase())) {
                prefsManager.put("STYLE_ADS", "only_admob");
            }

            prefsManager.clear();
            commonInfo.setServer(prefsManager.getServer());
            // Shared through a static field of RingtoneUtils, replacing any earlier CommonInfo for
            // the rest of the process.
            RingtoneUtils.commonInfo = commonInfo;
            if (!TextUtils.isEmpty(commonInfo.getLatestVersion())) {
                try {
                    // Format "<int>_<text>". For example, "12_required" gives latestVersionCode 12
                    // and updateRequired true. If there is no "_", latestVersionCode is still set
                    // before the index error is logged. A non-numeric first part changes nothing.
                    String[] parts = commonInfo.getLatestVersion().split("_");
                    if (parts.length > 0) {
                        RingtoneUtils.latestVersionCode = Integer.parseInt(parts[0]);
                        RingtoneUtils.updateRequired = parts[1].contains("required");
                    }
                } catch (Exception e) {
                    RingtoneUtils.logError(e);
                }
            }

            // Uses the final country code, so it must come after both lookups above.
            ApiConfig.init(commonInfo, Locale.getDefault().getLanguage(), countryCode);
            long lastUpdate = prefsManager.getLong("setting_last_update", 1457836462781L);
            String pageId = prefsManager.getString("defaultPageId", "0");
            Set<String> cachedData = PrefsManager.fromContext(application.getApplicationContext()).getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA");
            // A missing or empty cache of default ringtones forces a fetch below, even without
            // needsRefresh.
            boolean needsFetch = cachedData == null || cachedData.isEmpty();

            // A refresh needs both a reason (an empty cache or needsRefresh) and a newer config.
            // The remote lastUpdate must exceed the stored one, or be 0, which forces the refresh
            // on every start.
            if ((needsFetch || application.needsRefresh) && (commonInfo.getLastUpdate() > lastUpdate || commonInfo.getLastUpdate().longValue() == 0)) {
                try {
                    String defaultData = "";
                    if (!RingtoneUtils.isBlank(commonInfo.getUrlDefaultInfo())) {
                        String idParam = RingtoneUtils.getIdParamName();
                        String installationId = TextUtils.isEmpty(idParam) ? "" : idParam.concat(RingtoneUtils.getInstallationId(application));
                        // Example query: "?country=DE&page=0&config=true", then the id parameter
                        // name joined to the installation id when RingtoneUtils supplies a name,
                        // then "&appid=" with the config version.
                        defaultData = HttpLoader.fetchTextRetry(commonInfo.getUrlDefaultInfo().concat("?country=").concat(countryCode).concat("&page=").concat(pageId).concat("&config=true").concat(installationId).concat("&appid=").concat(RingtoneUtils.configVersion));
                    }

                    // The fallbacks run only when the cache is empty. With a full cache and
                    // needsRefresh, a blank reply from the default-info URL leaves the cache as it
                    // is.
                    if (RingtoneUtils.isBlank(defaultData) && needsFetch) {
                        if (commonInfo.isSupportS3Default()) {
                            String s3Url = rewriteStorageUrl(countryCode, ApiConfig.pathPrefix);
                            defaultData = HttpLoader.fetchTextRetry(s3Url);
                        } else {
                            // Remote config is read only after a successful fetch. A blank value
                            // logs an event and falls back to the region storage URL, the same
                            // source used when isSupportS3Default is true.
                            if (FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                                defaultData = FirebaseRemoteConfig.getInstance().getString(RingtoneUtils.prefixWithPackage(application.getApplicationContext(), "default_data"));
                            }
                            if (RingtoneUtils.isBlank(defaultData)) {
                                Analytics.getInstance().logEvent("FirebaseDefaultDataFailed", 1);
                                String s3Url = rewriteStorageUrl(countryCode, ApiConfig.pathPrefix);
                                defaultData = HttpLoader.fetchTextRetry(s3Url);
                            }
                        }
                    }

                    if (!RingtoneUtils.isBlank(defaultData)) {
                        // Both variables start as one placeholder for the country. The loop
                        // replaces them with the entry for the country and with the "ot" entry.
                        Settings targetSettings = new Settings(countryCode);
                        Settings fallbackSettings = targetSettings;
                        boolean found = false;
                        for (Settings setting : ((JsonSetting) new Gson().fromJson(defaultData, JsonSetting.getType())).getServerInfo()) {
                            if (setting.getCountry().equalsIgnoreCase(countryCode)) {
                                targetSettings = setting;
                                // pageId ends up as the page of whichever matching entry, country
                                // or "ot", comes last. With entries [DE page 7, OT page 5] and
                                // country "DE", pageId is "5".
                                pageId = setting.getPageId();
                                found = true;
                            }
                            if (setting.getCountry().equalsIgnoreCase("ot")) {
                                fallbackSettings = setting;
                                pageId = setting.getPageId();
                            }
                        }

                        // The country's own list is used when the country was found and its list
                        // is non-empty; otherwise the "ot" list is used.
                        List<Ring> ringList = (found ? targetSettings : fallbackSettings).getRingtones();
                        if (ringList.isEmpty()) {
                            ringList = fallbackSettings.getRingtones();
                        }

                        Set<String> ringtoneSet = new HashSet<>();
                        // Each ringtone gets an index from 1000 upward in list order, so three
                        // rings get 1000, 1001 and 1002 before their string forms go into the
                        // unordered set.
                        int index = 1000;
                        for (Ring ring : ringList) {
                            ringtoneSet.add(Ringtone.newRingtone(ring.getId(), ring.getName(), ring.getPath()).setIndex(index).toString());
                            index = index + 1;
                        }

                        // Cache, page id and last update are written together, and only when data
                        // was found. A failed fetch therefore keeps the old lastUpdate, and the
                        // next start tries again.
                        PrefsManager.fromContext(application.getApplicationContext()).putStringSet("DEFAULT_ONLINE_CACHE_DATA", ringtoneSet);
                        prefsManager.put("defaultPageId", pageId);
                        prefsManager.put("setting_last_update", commonInfo.getLastUpdate());
                    }
                } catch (Exception e) {
                    RingtoneUtils.logError(e, "MainApplication", "Get info error ");
                }
            }
        }
        return false;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Wraps HttpLoader.fetchText so callers get either a non-empty body or "": null replies,
     * whitespace-only replies and exceptions all become "".
     */
    private static String fetchText(String url) {
        try {
            String response = HttpLoader.fetchText(url, false);
            return (response != null && !response.trim().isEmpty()) ? response : "";
        } catch (Exception e) {
            RingtoneUtils.logError(e, "MainApplication");
            return "";
        }
    }

    // Points the storage URL at the EU or Asia bucket when the country belongs to that region
    private static String rewriteStorageUrl(String countryCode, String url) {
        // Checks the lowercased code as a substring of each comma-wrapped list. "DE" swaps
        // "/configstorage/" for "/configstorageeu/" and "us-west-2" for "eu-west-2". "TH" gets the
        // asia folder and "ap-southeast-1". A code in neither list, such as "BR", returns url
        // unchanged.
        String region;
        String updatedUrl;
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,kr,ja,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(countryCode.toLowerCase())) {
            region = "eu-west-2";
            updatedUrl = url.replace("/configstorage/", "/configstorageeu/");
        } else {
            if (!",af,am,az,bh,bd,bt,bn,kh,cn,cx,cc,io,ge,hk,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tw,tj,th,tr,tm,ae,vn,".contains(countryCode.toLowerCase())) {
                return url;
            }
            region = "ap-southeast-1";
            updatedUrl = url.replace("/configstorage/", "/configstorageasia/");
        }
        return updatedUrl.replace("us-west-2", region);
    }

    /**
     * Stores the collections' string form only for a non-empty list, so an empty result or a
     * failure keeps the previously cached value.
     */
    public static void cacheCollections() {
        try {
            List<Collection> collections = RingtoneRepository.getCollections();
            if (!collections.isEmpty()) {
                PrefsManager.getInstance().put("collection_cache_data", collections.toString());
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * Runs the whole config chain synchronously; its caller is InitTask.doInBackground, which
     * keeps these network calls off the main thread.
     */
    private static boolean runStartupTasks(MainApplication application) {
        return applyCommonInfo(application, loadCommonInfo(application, null), null);
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void sendCloseDetailBroadcast() {
        // Receivers registered for the "CloseDetailActivity" action can read SendFrom to tell
        // which component sent it.
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", MainApplication.class.getSimpleName());
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for everything that runs later during startup.
        instance = this;
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), "android_id");
        // For example "<androidId>_sdk33_tg28" on API level 33.
        deviceId = androidId + "_sdk" + Build.VERSION.SDK_INT + "_tg28";
        // Must come before InitTask and the FirstOpenTime check, which both use
        // PrefsManager.getInstance.
        PrefsManager.initialize(getApplicationContext());
        Analytics.create(getApplicationContext());
        ConfigLoader.load();
        RingtoneUtils.configureServerUrls(null);
        // Initialized before InitTask starts, since the background startup reads remote config.
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());

        InterstitialAdManager.create(getApplicationContext());
        try {
            // Runs on the shared thread pool instead of the serial executor; if the task fails to
            // start, the error is only logged.
            new InitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId);
        } catch (Exception e) {
            RingtoneUtils.logError(e, MainApplication.class.getName());
        }

        // The channel is created only on API 26 and above, and only while FirstOpenTime is unset
        // or not positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PrefsManager.getInstance().getLong("FirstOpenTime", 0L) <= 0) {
            RingtoneUtils.createNotificationChannel2(getApplicationContext());
        }

        LocalDataManager.ensureDataExtracted(getApplicationContext());
    }

    /**
     * Holds the app through a weak reference and does nothing if the app or its context is gone.
     * The static initialized flag is set by applyCommonInfo for delayed countries.
     */
    static class InitTask extends AsyncTask<String, Integer, Boolean> {
        private WeakReference<MainApplication> appRef;
        private static boolean initialized;

        private InitTask(MainApplication app) {
            this.appRef = new WeakReference<>(app);
        }

        static boolean isInitialized() {
            return initialized;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            MainApplication app = this.appRef.get();
            if (!(app == null || app.getApplicationContext() == null)) {
                result = runStartupTasks(app);
                // With needsRefresh, the main lists are fetched again and background work is
                // restarted right after the config has been applied.
                if (app.needsRefresh) {
                    RingtoneRepository.getTopDownRingtones();
                    RingtoneRepository.getTopNewRingtones();
                    RingtoneRepository.getCollections();
                    RingtoneRepository.getMoreApps();
                    RingtoneUtils.startBackgroundTask();
                    OriginStorageManager.getInstance().restart();
                }
                MainApplication.cacheCollections();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            MainApplication app = this.appRef.get();
            if (app != null && app.getApplicationContext() != null) {
                PrefsManager prefs = PrefsManager.getInstance();
                if (!(initialized || prefs.isFullData())) {
                    new FullDataLoadTimer(this, 900000, 300000, prefs, app).start();
                }
            }
        }
    }

}
