/*
 * Single-method callback that is handed one Android View.
 */
package com.welmevan.animal.collections.listener;

import android.view.View;

public interface ViewCallback {
    void onView(View view);
}
