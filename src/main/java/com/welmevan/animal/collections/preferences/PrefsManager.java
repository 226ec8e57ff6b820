/*
 * Wraps one SharedPreferences file and caches many settings in nullable fields that are read from
 * storage on first use. A process-wide instance over "ringtonecollections_pref" is made by
 * initialize or lazily by getInstance, while fromContext gives a separate instance over
 * "defaultData". Writes go through put, which picks the typed editor call by the value's type and
 * commits synchronously. Most cached fields are not refreshed by put, so a flag written straight
 * through put keeps its old cached value until a setter updates it or clear resets it, and clear
 * covers only some fields.
 */
package com.welmevan.animal.collections.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.api.ApiConfig;

import java.util.HashSet;
import java.util.Set;

public class PrefsManager {

    /**
     * Static, so the "random" ad alternation is shared by all instances.
     */
    private static boolean randomToggle = false;
    private String adStyle = null;
    /**
     * "OT" marks the country as not loaded; getCountry reads storage while the field equals it,
     * ignoring case.
     */
    private String country = "OT";
    private String userEmail = "";
    private Boolean logPlay = null;
    private Boolean playHandler = null;
    private Boolean fullData = null;
    private Boolean supportInter = null;
    private Boolean supportNative = null;
    private Boolean supportAppLovin = null;
    private Boolean supportAppLovinInter = null;
    private Boolean supportAdaptiveBanner = null;
    private Boolean supportIronsrc = null;
    private Boolean keepScreenOn = null;
    private Boolean onNotify = null;
    private Boolean repeatAskViewDownloaded = null;
    private SharedPreferences prefs;

    public PrefsManager(Context context, String namePrefs) {
        // MODE_PRIVATE limits the file to this app.
        this.prefs = context.getSharedPreferences(namePrefs, Context.MODE_PRIVATE);
    }

    /**
     * A null context falls back to the application context; each call builds a new instance, so
     * its cached fields are not shared with the singleton.
     */
    public static PrefsManager fromContext(Context context) {
        if (context == null) {
            context = MainApplication.getInstance().getApplicationContext();
        }
        return new PrefsManager(context, "defaultData");
    }

    public static PrefsManager instance;

    /**
     * Replaces any existing instance, dropping the values the old one had cached.
     */
    public static PrefsManager initialize(Context context) {
        instance = new PrefsManager(context, "ringtonecollections_pref");
        return instance;
    }

    /**
     * Double-checked creation under the class lock; returns null when MainApplication has no
     * instance yet.
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = initialize(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }


    private SharedPreferences.Editor edit() {
        return this.prefs.edit();
    }

    public int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    /**
     * defValue is unboxed, so a null default throws NullPointerException.
     */
    public long getLong(String key, Long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    /**
     * Resets only adStyle, supportInter, supportAppLovin, logPlay, supportIronsrc and fullData, so
     * the next getter reads storage again; other cached fields keep their values and nothing is
     * removed from storage.
     */
    public PrefsManager clear() {
        this.adStyle = null;
        this.supportInter = null;
        this.supportAppLovin = null;
        this.logPlay = null;
        this.supportIronsrc = null;
        this.fullData = null;
        return this;
    }

    public PrefsManager put(String key, Object value) {

        SharedPreferences.Editor editor = edit();
        // Keeps the in-memory country in step with the stored one, so getCountry does not serve a
        // stale value. A removed country goes back to "OT", "not loaded yet".
        if ("setting_country".equals(key)) {
            setCountry(value == null ? "OT" : String.valueOf(value));
        }
        // Null removes the key; a value of any type not listed, such as a Double or a Set, is
        // neither stored nor removed, yet the commit still runs.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        // commit writes synchronously, so the value is on disk when put returns.
        editor.commit();
        return this;
    }

    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        // Returns a copy of the stored set; a null default with the key absent makes the HashSet
        // constructor throw.
        return new HashSet(this.prefs.getStringSet(key, defValue));
    }

    /*
     * Saves a Boolean value under the given key; null removes the key.
     */
    public void setBoolean(String key, Boolean value) {
        put(key, value);
    }

    /**
     * Updates the cached field and storage together, so isOnNotify sees the new value at once.
     */
    public void setOnNotify(boolean onNotify) {
        this.onNotify = Boolean.valueOf(onNotify);
        setBoolean("on_notify", this.onNotify);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }


    public PrefsManager putStringSet(String key, Set<String> value) {
        edit().putStringSet(key, value).commit();
        return this;
    }


    public String getAdStyle() {
        // Unset storage gives "admob_validate"; the value stays cached until clear.
        if (this.adStyle == null) {
            this.adStyle = getString("STYLE_ADS", "admob_validate");
        }
        return this.adStyle;
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    public synchronized String getCountry() {
        if ("OT".equalsIgnoreCase(this.country)) {
            // If storage and the locale default also give "OT", the next call reads storage again.
            this.country = getString("setting_country", MainApplication.detectCountryFromLocale());
        }

        return this.country;
    }

    public Set<String> getStringSetOrEmpty(String key) {
        return getStringSet(key, new HashSet());
    }

    public synchronized String getUserEmail() {
        // An empty email counts as not loaded, so an unset email reads storage on each call.
        if (TextUtils.isEmpty(this.userEmail)) {
            this.userEmail = getString("user_email_key", "");
        }
        return this.userEmail;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUserEmail(String userEmail) {
        // Null or empty input is not stored while the field still changes: after setUserEmail("")
        // the field is empty, so the next getUserEmail reads back the previously stored email.
        // Storage keeps the trimmed text, the field the untrimmed one.
        if (!TextUtils.isEmpty(userEmail)) {
            put("user_email_key", userEmail.trim());
        }
        this.userEmail = userEmail;
    }

    public String getServer() {
        // The stored server is used only in full-data mode; otherwise the default domain always
        // applies.
        if (isFullData()) {
            return getString("setting_server", ApiConfig.defaultDomain);
        }
        return ApiConfig.defaultDomain;
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }


    public boolean isFullData() {
        // Defaults to false when unset and stays cached until clear.
        if (this.fullData == null) {
            this.fullData = getBoolean("getfulldata");
        }
        return this.fullData;
    }


    public synchronized boolean isKeepScreenOn() {
        if (this.keepScreenOn == null) {
            this.keepScreenOn = Boolean.valueOf(getBoolean("keep_screen_on"));
        }
        return this.keepScreenOn;
    }

    public synchronized boolean isLogPlay() {
        if (this.logPlay == null) {
            this.logPlay = Boolean.valueOf(getBoolean("log_play"));
        }
        return this.logPlay;
    }

    public boolean isPlayHandler() {
        // Defaults to true when unset, like the repeat-ask and notify flags.
        if (this.playHandler == null) {
            this.playHandler = Boolean.valueOf(getBoolean("play_handler", true));
        }
        return this.playHandler;
    }

    public Boolean isRepeatAskViewDownloaded() {
        if (this.repeatAskViewDownloaded == null) {
            this.repeatAskViewDownloaded = Boolean.valueOf(getBoolean("repeat_ask_view_downloaded_ringtone", true));
        }
        return this.repeatAskViewDownloaded;
    }


    /*
     * With the "random" style the result alternates on each call;
     * otherwise it is true only for the AdMob styles.
     */
    public boolean isRandomAds() {
        if (getAdStyle().equals("random")) {
            randomToggle = !randomToggle;
        } else {
            randomToggle = this.adStyle.equals("only_admob") || this.adStyle.equals("admob_validate");
        }
        return randomToggle;
    }


    public boolean isOnNotify() {
        if (this.onNotify == null) {
            this.onNotify = Boolean.valueOf(getBoolean("on_notify", true));
        }
        return this.onNotify.booleanValue();
    }

    public Boolean isSupportAdaptiveBanner() {
        if (this.supportAdaptiveBanner == null) {
            this.supportAdaptiveBanner = Boolean.valueOf(getBoolean("support_adaptive_banner"));
        }
        return this.supportAdaptiveBanner;
    }

    public boolean isSupportAppLovin() {
        if (this.supportAppLovin == null) {
            this.supportAppLovin = Boolean.valueOf(getBoolean("support_app_lovin"));
        }
        return this.supportAppLovin.booleanValue();
    }

    public Boolean isSupportAppLovinInter() {
        if (this.supportAppLovinInter == null) {
            this.supportAppLovinInter = Boolean.valueOf(getBoolean("support_app_lovin_inter"));
        }
        return this.supportAppLovinInter;
    }

    public boolean isSupportInter() {
        if (this.supportInter == null) {
            this.supportInter = Boolean.valueOf(getBoolean("supportInter"));
        }
        return this.supportInter.booleanValue();
    }

    public Boolean isSupportNative() {
        if (this.supportNative == null) {
            this.supportNative = Boolean.valueOf(getBoolean("supportNative"));
        }
        return this.supportNative;
    }

    /**
     * Sets the cached flag and storage together, so isRepeatAskViewDownloaded returns false from
     * now on.
     */
    public void disableRepeatAsk() {
        this.repeatAskViewDownloaded = Boolean.valueOf(false);
        setBoolean("repeat_ask_view_downloaded_ringtone", this.repeatAskViewDownloaded);
    }

    public boolean isSupportIronsrc() {
        if (this.supportIronsrc == null) {
            this.supportIronsrc = Boolean.valueOf(getBoolean("supportIronsrc"));
        }
        return this.supportIronsrc.booleanValue();
    }
}
