/*
 * Tells the user that a network connection is needed; choosing allow opens the system settings
 * screen before the base finishWithResult runs. Its result carries the choice under
 * isEnableInternet rather than isApproved.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;

import com.welmevan.animal.collections.R;

public class DialogRequireInternet extends PermissionConfirmationDialog {

  @Override
  protected int getSecondMessageRes() {
    return R.string.msg_toast_connect_network;
  }

  @Override
  protected Intent createResultIntent(boolean allow) {
    Intent resultIntent = new Intent("internet_enable");
    resultIntent.putExtra("isEnableInternet", allow);
    return resultIntent;
  }

  @Override
  protected void finishWithResult(boolean allow) {
    if(allow){
      Intent intent = new Intent(
              android.provider.Settings.ACTION_SETTINGS);
      startActivityForResult(intent, 1111);
    }
    super.finishWithResult(allow);
  }
}
