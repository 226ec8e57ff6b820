/*
 * Lets the parent campaign receiver handle the broadcast first. For install-referrer broadcasts it
 * then logs a CampaignTracking event with the referrer extra, or "direct" when there is none. It
 * creates the Analytics singleton if needed, and logs and swallows any error.
 */
package com.welmevan.animal.collections.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.network.RingtoneUtils;

public class TPCampaignTrackingReceiver extends CampaignTrackingReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    String action = intent.getAction();

    if (action != null && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
      try {
        String strExtra = intent.getStringExtra("referrer");
        if(Analytics.getInstance()==null)
          Analytics.create(context);
        Analytics.getInstance()
                .logEvent("CampaignTracking",
                        "Installed", strExtra==null?"direct":strExtra, 1);
      } catch (Exception ex) {
        RingtoneUtils.logError(ex);
      }
    }
  }
}
