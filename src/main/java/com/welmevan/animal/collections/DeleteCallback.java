/*
 * Shows the host's delete message once the delete operation reports that it is done.
 */
package com.welmevan.animal.collections;

import com.welmevan.animal.collections.listener.VoidCallback;

class DeleteCallback implements VoidCallback {
    final DetailActivity host;

    DeleteCallback(DetailActivity host) { this.host = host;}

    @Override
    public void onDone() {
        host.showMessage(R.string.delete_msg);
    }
}
