/*
 * Base for request types: subclasses supply the URL, and toString returns that same URL.
 */
package com.welmevan.animal.collections.api;

public abstract class RequestUrl {
    public abstract String getUrl();

    @Override
    public String toString() {
        return getUrl();
    }
}
