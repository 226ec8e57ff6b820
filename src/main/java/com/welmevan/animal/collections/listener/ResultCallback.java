/*
 * Receives one result as a KeyedValue pairing a key with its value.
 */
package com.welmevan.animal.collections.listener;

public interface ResultCallback<T> {
    void onResult(KeyedValue<T> result);
}
