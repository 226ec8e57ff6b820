/*
 * Read-only record parsed from JSON by Gson, and toString writes it back the same way. A missing
 * language reads as "en_OT", the same language_COUNTRY form MyLocale.getLocale() builds.
 */
package com.welmevan.animal.collections.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OriginStorage {
    private String lang;
    private String storageOrigin;
    private String storageNCVN;
    private String folderSupport;

    public static Type getType() {
        return new TypeToken<OriginStorage>() {
        }.getType();
    }

    public String getFolderSupport() {
        return folderSupport;
    }

    public String getLang() {
        // Example: a null or "" lang returns "en_OT".
        return TextUtils.isEmpty(lang) ? "en_OT" : lang;
    }

    public String getStorageNCVN() {
        return storageNCVN;
    }

    public String getStorageOrigin() {
        return storageOrigin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, getType());
    }
}
