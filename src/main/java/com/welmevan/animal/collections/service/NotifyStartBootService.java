/*
 * Reacts to a broadcast by making sure preferences are set up, then restarting notification work.
 * Below Android M it starts NotifyService, but only for the boot-completed or quick-boot actions.
 * On M and later it schedules the daily job for any broadcast it receives.
 */
package com.welmevan.animal.collections.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.notify.NotificationScheduler;
import com.welmevan.animal.collections.preferences.PrefsManager;

public class NotifyStartBootService extends BroadcastReceiver {
    /**
     * Both action names are lowercased and joined by a space, and are matched with contains; a
     * null action becomes "null", which is not found.
     */
    private final String strActions = (
            Intent.ACTION_BOOT_COMPLETED + " "
                    + "android.intent.action.QUICKBOOT_POWERON").toLowerCase();
    Context context;

    public NotifyStartBootService() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        // Sets up the preferences singleton when this receiver runs before the app has done so.
        if(PrefsManager.getInstance()==null){
            PrefsManager.initialize(context.getApplicationContext());
        }

        try {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                if(strActions.contains(String.valueOf(intent.getAction()).toLowerCase())){
                    this.context.startService(new Intent(this.context, NotifyService.class));
                }
            }
            else
                NotificationScheduler.scheduleDailyJob(context);

        } catch (Exception ex) {
            RingtoneUtils.logError(ex, "NotifyStartBootService.onReceive()");
        }

    }
}
