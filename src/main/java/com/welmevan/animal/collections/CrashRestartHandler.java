/*
 * Handles uncaught exceptions. It reports the throwable to Crashlytics and, if the application
 * instance exists, relaunches MainActivity with a "restart" extra. The relaunch happens twice:
 * once directly and once through a one-shot alarm set about 800 ms later. The process then exits
 * with status 2.
 */
package com.welmevan.animal.collections;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

public class CrashRestartHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashRestartHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            Crashlytics.logException(e);

            Application app = MainApplication.getInstance();
            // With no application instance nothing is relaunched, but the process still exits.
            if (app != null) {
                Context context = app.getApplicationContext();
                Intent i = new Intent(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from the application context. The two
                // CLEAR flags drop the old task, so MainActivity becomes the root of a fresh one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("restart", "true");
                app.getApplicationContext().startActivity(i);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // RTC uses wall-clock time, so the alarm fires at now + 800 ms and does not wake
                // the device.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 800, pendingIntent);
            }
        } catch (Exception crashException) {
            crashException.printStackTrace();
        } finally {
            // Runs in finally, so the process ends even when reporting or relaunching throws. The
            // crashed thread never resumes.
            System.exit(2);
        }
    }
}
