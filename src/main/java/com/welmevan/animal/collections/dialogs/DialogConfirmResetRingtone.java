/*
 * Asks the user to confirm resetting the ringtone; the result intent uses the confirmResetRingtone
 * action and carries the choice in isApproved.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;

import com.welmevan.animal.collections.R;

public class DialogConfirmResetRingtone extends PermissionConfirmationDialog {

  @Override
  protected int getSecondMessageRes() {
    return R.string.msg_confirm_reset_ringtone;
  }

  @Override
  protected Intent createResultIntent(boolean allow) {
    Intent resultIntent = new Intent("confirmResetRingtone");
    resultIntent.putExtra("isApproved", allow);
    return resultIntent;
  }

}
