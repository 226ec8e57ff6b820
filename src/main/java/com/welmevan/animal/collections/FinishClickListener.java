/*
 * Click handler that finishes the given StartActivity, whichever view was clicked.
 */
package com.welmevan.animal.collections;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final StartActivity activity;

    FinishClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
