/*
 * Saves the notification switch to preferences and restyles its label: regular font when the
 * switch is on, semibold when it is off. The activity then sets the label's on/off text for the
 * new state.
 */
package com.welmevan.animal.collections;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

class TypefaceSwitchListener  implements CompoundButton.OnCheckedChangeListener  {
  final  BaseActivity activity;
  final  TextView label;
  TypefaceSwitchListener(BaseActivity activity, TextView label) {
    this.activity = activity;
    this.label = label;
  }
    
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      PrefsManager.getInstance().setOnNotify(true);
      this.label.setTypeface(RingtoneUtils.getRegularFont(this.activity.getApplicationContext()));
    } else {
      PrefsManager.getInstance().setOnNotify(false);
      this.label.setTypeface(RingtoneUtils.getSemiboldFont(this.activity.getApplicationContext()));
    } 
    // Runs for both states, after the preference and typeface have been set.
    this.activity.setOnOffText(this.activity.getApplicationContext(), isChecked, this.label);
  }
}
