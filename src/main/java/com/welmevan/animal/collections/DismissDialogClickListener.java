/*
 * Click listener for the update dialog's "no" button. It only dismisses the dialog it was built
 * with. The activity reference is stored but never read.
 */
package com.welmevan.animal.collections;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
