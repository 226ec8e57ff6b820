/*
 * Shows a short toast from a string resource for SearchFragment.showMessage, which runs it on the
 * UI thread; any exception is logged instead of thrown.
 */
package com.welmevan.animal.collections.fragment;

import android.widget.Toast;

import com.welmevan.animal.collections.network.RingtoneUtils;

class ToastRunnable implements Runnable {
  final SearchFragment fragment;
  final int messageResId;

  ToastRunnable(SearchFragment fragment, int messageResId) {
    this.fragment = fragment;
    this.messageResId = messageResId;
  }

  @Override
  public void run() {
    try {
      Toast.makeText(fragment.getContext(), messageResId, Toast.LENGTH_SHORT).show();
    } catch (Exception ex) {
      RingtoneUtils.logError(ex, "showToast()");
    }
  }
}
