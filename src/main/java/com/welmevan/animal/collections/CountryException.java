package com.welmevan.animal.collections;

import com.welmevan.animal.collections.preferences.PrefsManager;

public class CountryException extends Exception {
    public CountryException(String message, Throwable throwable) {
        super("Country: " + PrefsManager.getInstance().getString("setting_country", "OT") + " msg: " + message.replace("http://", "") + " :: " + throwable.getMessage(), throwable);
    }
}
