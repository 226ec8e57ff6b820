/*
 * Pairs a string key with a value of type T, both set once in the constructor and read through
 * getters.
 */
package com.welmevan.animal.collections.listener;

public class KeyedValue<T> {
    private T value;
    private String key;

    public KeyedValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
