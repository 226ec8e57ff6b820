/*
 * Generic API response envelope holding a status, a message and a data list. Because T is erased
 * at runtime, getType maps a model class to the full parameterised type Gson needs to build
 * correctly typed list elements.
 */
package com.welmevan.animal.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ObjectJson<T> {

    private String status;
    private String message;
    private List<T> data;

    public static Type getType(Class<?> type) {
        TypeToken<?> ajs;
        // Classes are compared by identity. Any class not listed falls through to ObjectJson<?>,
        // whose elements Gson then builds without a specific model type.
        if (type == Category.class)
            ajs = new TypeToken<ObjectJson<Category>>() {
            };
        else if (type == Collection.class)
            ajs = new TypeToken<ObjectJson<Collection>>() {
            };
        else if (type == Ringtone.class)
            ajs = new TypeToken<ObjectJson<Ringtone>>() {
            };
        else if (type == Settings.class)
            ajs = new TypeToken<ObjectJson<Settings>>() {
            };
        else if (type == Notify.class)
            ajs = new TypeToken<ObjectJson<Notify>>() {
            };
        else if (type == App.class)
            ajs = new TypeToken<ObjectJson<App>>() {

            };
        else
            ajs = new TypeToken<ObjectJson<?>>() {
            };
        return ajs.getType();
    }

    public List<T> getData() {
        // A null list yields a fresh empty list on each call, so items added to that list are not
        // kept in the object.
        return data == null ? new ArrayList<T>() : data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
