/*
 * Dialog button handler with an empty body: pressing the button has no effect beyond the dialog's
 * own handling, and the host is unused.
 */
package com.welmevan.animal.collections;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final DetailActivity host;

    NoOpDialogListener(DetailActivity host) { this.host = host;}

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
