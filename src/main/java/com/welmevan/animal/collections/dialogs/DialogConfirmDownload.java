/*
 * Asks the user to confirm a download. It gives the base dialog a message resource, allow and deny
 * button labels, and a confirm_download result intent whose isApproved extra holds the choice.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.welmevan.animal.collections.R;

public class DialogConfirmDownload extends PermissionConfirmationDialog {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Emptying the bundle means super.onCreate restores no saved state.
    if (savedInstanceState != null) {
      savedInstanceState.clear();
    }

    super.onCreate(savedInstanceState);
    setYesButtonText(R.string.allow_download);
    setNoButtonText(R.string.deny_download);
  }

  @Override
  protected int getSecondMessageRes() {
    return R.string.download_confirm_ring;
  }

  @Override
  protected Intent createResultIntent(boolean allow) {
    Intent resultIntent = new Intent("confirm_download");
    resultIntent.putExtra("isApproved", allow);
    return resultIntent;
  }

}
