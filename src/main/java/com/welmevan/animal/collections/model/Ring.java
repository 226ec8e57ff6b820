/*
 * Read-only ringtone entry filled by JSON parsing. Text fields default to empty strings and the
 * count and like values to the string "0", so a field absent from the source reads as these
 * defaults.
 */
package com.welmevan.animal.collections.model;

public class Ring {
    private String id = "";
    private String name = "";
    private String path = "";
    private String countDown = "0";
    private String like = "0";

    public String getCountDown() {
        return countDown;
    }

    public String getId() {
        return id;
    }

    public String getLike() {
        return like;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
