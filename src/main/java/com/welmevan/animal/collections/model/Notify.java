/*
 * Notification record that Gson reads from and writes to JSON. The copy constructor rebuilds a
 * twin through the chained setters. type defaults to "normal" and both time fields to empty
 * strings; the other fields start null.
 */
package com.welmevan.animal.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Notify {

    private String id;
    private String type = "normal";
    private String description;
    private String objectId;
    private String time = "";
    private String timeOrigin = "";
    private String countries;
    private String name;

    public Notify() {

    }

    /**
     * Copies all eight fields through the getters; a null argument leaves the defaults in place.
     */
    public Notify(Notify other) {
        if (other != null) {
            this.setId(other.getId())
                    .setType(other.getType())
                    .setDescription(other.getDescription())
                    .setObjectId(other.getObjectId())
                    .setCountries(other.getCountries())
                    .setTime(other.getTime())
                    .setTimeOrigin(other.getTimeOrigin())
                    .setName(other.getName());
        }
    }

    /**
     * The same type toString uses for serialising.
     */
    public static Type getFlType() {
        return new TypeToken<Notify>() {
        }.getType();
    }

    public String getCountries() {
        return countries;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTime() {
        return time;
    }

    public String getTimeOrigin() {
        return timeOrigin;
    }

    public String getType() {
        return type;
    }

    /**
     * Each setter returns this so the copy constructor can chain all eight calls.
     */
    public Notify setCountries(String countries) {
        this.countries = countries;
        return this;
    }

    public Notify setDescription(String description) {
        this.description = description;
        return this;
    }

    public Notify setId(String id) {
        this.id = id;
        return this;
    }

    public Notify setName(String name) {
        this.name = name;
        return this;
    }

    public Notify setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public Notify setTime(String time) {
        this.time = time;
        return this;
    }

    public Notify setTimeOrigin(String timeOrigin) {
        this.timeOrigin = timeOrigin;
        return this;
    }

    public Notify setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        // Gson skips null fields by default, so unset fields such as description do not appear in
        // the output.
        return new Gson().toJson(this, getFlType());
    }
}
