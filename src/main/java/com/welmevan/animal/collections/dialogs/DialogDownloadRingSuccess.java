/*
 * Supplies the title and message string resources for the success dialog shown after a ringtone
 * download.
 */
package com.welmevan.animal.collections.dialogs;

import com.welmevan.animal.collections.R;

public class DialogDownloadRingSuccess extends DownloadSuccessDialog {

  @Override
  public int getFirstMessageRes() {
    return R.string.title_down_ringtone_success;
  }

  @Override
  protected int getSecondMessageRes() {
    return R.string.msg_down_ringtone_success;
  }

}
