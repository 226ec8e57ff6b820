/*
 * Gson-mapped collection record with an id, name, hashtag and notification title. toString writes
 * it back to JSON, and getListType and getType give Gson the generic types it needs to parse a
 * list or a single item. equals compares id and hashtag, while hashCode uses only the hashtag, so
 * these objects can key hash-based collections.
 */
package com.welmevan.animal.collections.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Collection {

    private String id;
    private String name;
    private String hashtag;
    private String ntfTitle;

    /**
     * The anonymous TypeToken subclass keeps the List element type that erasure would otherwise
     * drop.
     */
    public static Type getListType() {
        return new TypeToken<List<com.welmevan.animal.collections.model.Collection>>() {
        }.getType();
    }

    public static Type getType() {
        return new TypeToken<com.welmevan.animal.collections.model.Collection>() {
        }.getType();
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals is an identity test, so the same object returns true before any field is
        // read.
        if (super.equals(o))
            return true;
        // Two collections are equal when both their ids and their hashtags match, so equal
        // collections have the same hashCode.
        if (o instanceof com.welmevan.animal.collections.model.Collection) {
            // A null id or hashtag on this object makes this comparison throw
            // NullPointerException; hashCode throws the same way for a null hashtag.
            if (!this.id.equals(((com.welmevan.animal.collections.model.Collection) o).id))
                return false;
            return this.hashtag.equals(((com.welmevan.animal.collections.model.Collection) o).hashtag);
        }
        return false;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNtfTitle() {
        return ntfTitle;
    }

    @Override
    public int hashCode() {
        return this.hashtag.hashCode();
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    /**
     * Returns this for chaining, unlike the other setters here.
     */
    public Collection setId(String id) {
        this.id = id;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNtfTitle(String ntfTitle) {
        this.ntfTitle = ntfTitle;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, getType());
    }
}
