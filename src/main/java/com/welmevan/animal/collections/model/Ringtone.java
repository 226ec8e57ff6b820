/*
 * Holds a ringtone record together with local playback and download state. Its fluent setters
 * return this, so calls can be chained. Equality and hashing use only the id, so lists and sets
 * treat two records with the same id as one ringtone, as the favourite and download lookups
 * expect.
 */
package com.welmevan.animal.collections.model;

import com.google.gson.Gson;

/**
 * One ringtone, parsed from JSON with Gson. id is numeric, or "nativeAd" for an ad row; url is
 * the path relative to the storage; count is numeric. The JSON from toString() is what the
 * preferences keep, so the local state (file, online, favorite, index) goes with it.
 */
public class Ringtone {

    /**
     * Gson can use the no-argument constructor, so these defaults stay in place for any field
     * missing from the JSON.
     */
    private String id = "";
    private String name = "";
    private String url = "";
    private String count = "0";
    private String file = "";
    private boolean online;
    private boolean favorite;
    private int index;
    private int duration;
    private int currentPosition;
    /**
     * -1 means no loading time has been measured yet.
     */
    private long loadingTime = -1L;
    /**
     * transient keeps the start stamp out of Gson's JSON, so a stored ringtone never carries a
     * half-finished measurement.
     */
    private transient long loadingStart;

    public Ringtone() {
    }

    public static Ringtone newRingtone(String id, String name, String path) {
        Ringtone ringtone = new Ringtone();
        ringtone.id = id;
        ringtone.name = name;
        ringtone.url = path;
        return ringtone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCount() {
        return count;
    }

    /**
     * Path of the local copy, "" when there is none.
     */
    public String getFile() {
        return file;
    }

    public Ringtone file(String file) {
        this.file = file;
        return this;
    }

    public Ringtone setFile(String file) {
        // Forwards to file and returns this in the same way.
        return file(file);
    }

    public boolean isOnline() {
        return online;
    }

    public Ringtone online(boolean online) {
        this.online = online;
        return this;
    }

    public boolean favorite() {
        return favorite;
    }

    public Ringtone favorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    /**
     * Order of a stored download; 1 is the first saved.
     */
    public int getIndex() {
        return index;
    }

    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * true stamps the start time; false turns it into the elapsed milliseconds.
     */
    public Ringtone setLoading(boolean loading) {
        if (loading) {
            this.loadingStart = System.currentTimeMillis();
        } else if (this.loadingStart > 0) {
            this.loadingTime = System.currentTimeMillis() - this.loadingStart;
            this.loadingStart = 0;
        }
        return this;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    @Override
    public boolean equals(Object o) {
        // A null id never equals anything, not even the same object.
        return o instanceof Ringtone && id != null && id.equals(((Ringtone) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Serializes every non-transient field, local state included, with a new Gson on each
        // call.
        return new Gson().toJson(this);
    }
}
