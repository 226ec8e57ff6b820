/*
 * Keeps the app language and country as static strings. It formats them as a locale tag and
 * applies them as the JVM default locale and app resource configuration.
 */
package com.welmevan.animal.collections.model;

import android.content.res.Configuration;

import com.welmevan.animal.collections.MainApplication;

import java.util.Locale;

public class MyLocale {
    public static String language = "en";
    public static String country = "OT";

    public static String getLocale() {
        return language + "_" + country.toUpperCase();
    }

    public static void setLocale() {
        // The country "OT" is swapped for "US" here, while getLocale keeps it. With the defaults,
        // getLocale gives "en_OT" but this applies en_US.
        String loc = "OT".equals(MyLocale.country) ? "US" : MyLocale.country;
        Locale locale = new Locale(MyLocale.language, loc);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Needs MainApplication.getInstance() to be non-null, or this line throws
        // NullPointerException.
        MainApplication.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
