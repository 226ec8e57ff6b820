/*
 * Opens an email chooser addressed to the address shown in a text view, with a fixed subject and
 * greeting. The address is read from the view on each click, so it always matches the text shown
 * at that moment.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class EmailClickListener  implements View.OnClickListener  {
  final  BaseActivity activity;
  final  TextView emailView;
  EmailClickListener(BaseActivity activity, TextView emailView) {
    this.activity = activity;
    this.emailView = emailView;
  }
    
  @Override
  public void onClick(View view) {
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    String text = this.emailView.getText().toString();
    // The text is trimmed after "Email:" is removed, so no space is left before the address.
    String[] addresses = { text.replace("Email:", "").trim() };
    intent.putExtra("android.intent.extra.EMAIL", addresses);
    intent.putExtra("android.intent.extra.SUBJECT", "Send request email");
    intent.putExtra("android.intent.extra.TEXT", "Hello, ");
    try {
      // If starting the chooser throws, a short toast says no email client is installed and the
      // click does not fail.
      this.activity.startActivity(Intent.createChooser(intent, "Send mail..."));
    } catch (Exception exception) {
      Toast.makeText(this.activity.getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    } 
  }
}
