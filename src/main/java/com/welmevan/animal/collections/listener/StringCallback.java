/*
 * Single-method callback that receives one String value.
 */
package com.welmevan.animal.collections.listener;

public interface StringCallback {
    void onValue(String value);
}
