/*
 * Asks the user to confirm setting a ringtone; the result intent uses the confirmSettingRingtone
 * action and carries the choice in isApproved.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;

import com.welmevan.animal.collections.R;

public class DialogConfirmSetting extends PermissionConfirmationDialog {

  @Override
  protected int getSecondMessageRes() {
    return R.string.setting_confirm_ring;
  }

  @Override
  protected Intent createResultIntent(boolean allow) {
    Intent resultIntent = new Intent("confirmSettingRingtone");
    resultIntent.putExtra("isApproved", allow);
    return resultIntent;
  }

}
