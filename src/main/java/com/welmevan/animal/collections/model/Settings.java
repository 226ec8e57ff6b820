/*
 * Per-country entry in the JsonSetting ServerInfo list, holding a page id and the ringtones for
 * that country.
 */
package com.welmevan.animal.collections.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    /**
     * Starts as an empty list; setRingtones replaces the reference itself and can set it to null.
     */
    private List<Ring> ringtones = new ArrayList<>();
    private String country;
    private String pageId;

    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public String getPageId() {
        return pageId;
    }

    public List<Ring> getRingtones() {
        return ringtones;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRingtones(List<Ring> ringtones) {
        this.ringtones = ringtones;
    }
}
