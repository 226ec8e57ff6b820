/*
 * Plain data holder for one more-apps entry. Its fields are filled only by Gson and read through
 * getters; there are no setters.
 */
package com.welmevan.animal.collections.model;

/**
 * One app of the more-apps list, parsed from JSON with Gson. url is the link a tap opens.
 */
public class App {

    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
