/*
 * Single-method callback that signals completion and carries no value.
 */
package com.welmevan.animal.collections.listener;

public interface VoidCallback {
    void onDone();
}
