/*
 * Click listener for the update dialog's "yes" button. It dismisses the dialog, then passes a
 * package name to k.a.a.c_2.a with the dialog's context.
 */
package com.welmevan.animal.collections;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

class OpenPackageClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;
    final String packageName;

    OpenPackageClickListener(MainActivity activity, Dialog dialog, String packageName) {
        this.activity = activity;
        this.dialog = dialog;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog closes even if the following call throws.
        dialog.dismiss();
        // A null or empty package name falls back to this app's own package.
        k.a.a.c_2.a(dialog.getContext(), TextUtils.isEmpty(packageName) ? activity.getPackageName() : packageName);
    }
}
