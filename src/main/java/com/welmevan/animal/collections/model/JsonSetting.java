/*
 * Top-level shape of the settings JSON: one commonInfo object plus a ServerInfo list of
 * per-country Settings entries. getType gives Gson the type to parse into.
 */
package com.welmevan.animal.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {

    private CommonInfo commonInfo;
    /**
     * The capitalised field name is what Gson matches against the JSON key.
     */
    private List<Settings> ServerInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>() {
        }.getType();
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }
}
