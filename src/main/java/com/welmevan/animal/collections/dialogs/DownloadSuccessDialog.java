/*
 * Shows a dialog-styled activity after a download, with yes and no buttons and a don't-show-again
 * checkbox. Any choice, including back, broadcasts an UnlockItem intent naming this class with the
 * approval flag and the checkbox state, then finishes. Subclasses can change the two message texts
 * by overriding the resource getters.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.animal.collections.R;

public class DownloadSuccessDialog extends AppCompatActivity {
   private CheckBox dontShowCheckBox;
   protected boolean dontShowAgain = false;

   /**
    * approved is true only for the yes button; dontShowAgain holds whatever the checkbox showed at
    * its last click.
    */
   protected void sendResult(Boolean approved) {
      Intent result = new Intent("UnlockItem");
      result.putExtra("SendFrom", this.getClass().getSimpleName());
      result.putExtra("isApproved", approved);
      result.putExtra("dontShowAgain", this.dontShowAgain);
      getApplicationContext().sendBroadcast(result);
      finish();
   }

   @Override
   public void onBackPressed() {
      sendResult(false);
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Saved state is cleared before super.onCreate so nothing from an earlier instance is
      // restored.
      if(savedInstanceState != null) {
         savedInstanceState.clear();
      }

      super.onCreate(savedInstanceState);
      supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_download_successfull);
      setFinishOnTouchOutside(true);
      // Dialog width is 70% of the screen, so 1080 px gives 756.
      int width = (int)(this.getResources().getDisplayMetrics().widthPixels * 0.7d);
      this.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
      this.findViewById(R.id.btn_no).setOnClickListener(new DownloadSuccessDialog.ClickListener());
      this.findViewById(R.id.btn_yes).setOnClickListener(new DownloadSuccessDialog.ClickListener());
      this.dontShowCheckBox = (CheckBox)this.findViewById(R.id.icon_check_popup);
      this.dontShowCheckBox.setOnClickListener(new DownloadSuccessDialog.ClickListener());
      this.findViewById(R.id.txt_dont_show_popup).setOnClickListener(new DownloadSuccessDialog.ClickListener());
      ((TextView)this.findViewById(R.id.first_message)).setText(getFirstMessageRes());
      ((TextView)this.findViewById(R.id.second_message)).setText(getSecondMessageRes());
   }

   protected int getFirstMessageRes() {
      return R.string.title_down_ringtone_success;
   }

   protected int getSecondMessageRes() {
      return R.string.msg_down_ringtone_success;
   }

   private class ClickListener implements View.OnClickListener {
      private ClickListener() {
      }

      @Override
      public void onClick(View v) {
         // The checkbox and its label only copy the checkbox state into dontShowAgain; any other
         // view using this listener sends a result, approved only for btn_yes.
         if(v.getId() != R.id.icon_check_popup && v.getId() != R.id.txt_dont_show_popup) {
            DownloadSuccessDialog.this.sendResult(v.getId() == R.id.btn_yes);
         } else {
            DownloadSuccessDialog.this.dontShowAgain = DownloadSuccessDialog.this.dontShowCheckBox.isChecked();
         }

      }
   }
}
