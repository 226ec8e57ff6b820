/*
 * Asks for storage and contacts access in one dialog, filling both title and description slots and
 * the allow and deny labels after the base setup runs. Its result uses the CloseDetailActivity
 * action, which DialogPermissionConfirm and DialogSettingRingtoneSuccess also use. It adds the
 * simple class name under SendFrom so a receiver can tell the three sources apart.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.welmevan.animal.collections.R;

/**
 * Confirm a request to allow viewing contacts and accessing the sdcard
 */
public class DialogContactPermissionConfirm extends PermissionConfirmationDialog {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    if (savedInstanceState != null) {
      savedInstanceState.clear();
    }
    super.onCreate(savedInstanceState);

    showFirstTitle(R.string.permission_storage_title);
    showFirstDescription(R.string.permission_storage);
    showSecondTitle(R.string.permission_contact_title);
    showSecondDescription(R.string.permission_contact);
    setYesButtonText(R.string.allow);
    setNoButtonText(R.string.deny);
  }

  @Override
  public int getSecondMessageRes() {
    return R.string.permission_require;
  }

  @Override
  protected Intent createResultIntent(boolean allow) {
    Intent resultIntent = new Intent("CloseDetailActivity");
    resultIntent.putExtra("SendFrom", DialogContactPermissionConfirm.class.getSimpleName());
    resultIntent.putExtra("isApproved", allow);
    return resultIntent;
  }

}
