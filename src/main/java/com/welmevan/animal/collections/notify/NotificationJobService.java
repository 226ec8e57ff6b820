/*
 * Runs scheduled notification jobs: onStartJob either handles a notify job, whose extras carry a
 * JSON Notify, or treats the run as the daily job and reschedules through NotificationScheduler. A
 * notify job is parsed and shown on a background AsyncTask. Back on the main thread, the task
 * hands the notify's id and type to NotificationScheduler.processAfterSent and finishes the job.
 * showNotification posts a system notification between 08:00 and 21:59, while a notify of type
 * "open" is acted on at once without a notification. A static counter drives the launcher badge,
 * and the lastCollection preference records the hashtag of the sent collection.
 */
package com.welmevan.animal.collections.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.StartActivity;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * notificationCount is static, so it counts notifications posted while the process lives; it only
 * grows and is pushed to the launcher badge each time, so the badge shows the running total.
 */
public class NotificationJobService extends JobService {

    /**
     * ----------------- NOTIFICATION WORKER --------------
     */

    private static int notificationCount = 0;

    /**
     * Runs on the AsyncTask's background thread. Outside 08:00–21:59 a notify that is not "open"
     * is dropped without posting, yet the task still returns it, so processAfterSent runs for it
     * anyway.
     */
    private void showNotification(Context context, Notify notify) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is 0–23 in the default zone, so hour 8 passes and hour 22 does not: a notify
        // at 21:59 posts, one at 22:00 is skipped.
        if (hour >= 8 && hour < 22 && !"open".equals(notify.getType())) { // allow notification at 8-22
            // increase number of notifications
            notificationCount++;
            // set badge
            ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);
            // building notification
            String title = context.getResources().getString(R.string.app_name);
            StringBuilder message = new StringBuilder();
            if (notify.getName() != null && notify.getName().length() > 0) {
                // A non-empty name replaces the app name as the title, and any "APP_NAME" token
                // inside it becomes the app name.
                title = notify.getName().replace("APP_NAME", title);
            }
            message.append(notify.getDescription());
            String openApp = "";
            String onSearchKey = "";
            // check if objectId includes link
            if (notify.getObjectId() != null) {
                // The whole objectId is lowercased before the prefix is stripped, so
                // "keysearch:#Cats" yields onSearchKey "#cats"; with neither prefix both extras
                // stay empty strings.
                if (notify.getObjectId().toLowerCase().contains("moreapp:")) {
                    openApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
                }
                if (notify.getObjectId().toLowerCase().contains("keysearch:")) {
                    onSearchKey = notify.getObjectId().toLowerCase().replace("keysearch:", "");
                }
            }
            Intent mIntent = createLaunchIntent(context);
            mIntent.putExtra("openApp", openApp);
            mIntent.putExtra("onSearchKey", onSearchKey);
            mIntent.putExtra("idLastSent", notify.getId());
            mIntent.putExtra("ntfType", notify.getType());

            // The request code comes from the current time, so each notification gets its own
            // PendingIntent; reusing a code with flags 0 would return the earlier PendingIntent
            // with its old extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    String.valueOf(System.currentTimeMillis()).hashCode(),
                    mIntent,
                    0);

            Notification.Builder mBuilder =
                    new Notification.Builder(context)
                            .setContentTitle(title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the builder is recreated with the channel id, which drops
                // the title set above, so it is set again.
                mBuilder = new Notification.Builder(context, "superfunnycollection_notify_channel_v2");
                mBuilder.setContentTitle(title);
            }
            mBuilder.setStyle(new Notification.BigTextStyle().bigText(message.toString()))
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeIconRes()));
            // Before Lollipop the large icon resource also serves as the small icon.
            mBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getSmallIconRes() : getLargeIconRes());

            Notification notification = mBuilder.build();

            // Get an instance of the Notification manager
            NotificationManager mNotifyManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // issue the notification
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The notification id also comes from the time, so each one is added beside earlier
            // ones instead of replacing them; FLAG_AUTO_CANCEL removes it when tapped.
            mNotifyManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);
            // set store last collection
            storeLastCollection(notify);

            HttpLoader.clearCache();
        } else if ("open".equals(notify.getType())) {
            // Type "open" acts immediately at any hour and posts no notification.
            String objectId = notify.getObjectId().toLowerCase();
            if (objectId.contains("keysearch:")) {
                Intent mIntent = createLaunchIntent(context);
                mIntent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
                // SINGLE_TOP reuses a StartActivity already on top instead of stacking a new one.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(mIntent);
            } else if (objectId.contains("moreapp:")) {
                k.a.a.c_2.a(context.getApplicationContext(), objectId.replace("moreapp:", ""));
                // The analytics singleton may be absent, so it is checked before logging.
                if (Analytics.getInstance() != null)
                    Analytics.getInstance().logEvent("GPlayMore", notify.getId(), objectId.replace("moreapp:", ""), 1);
            }
        }
    }

    /**
     * Icon and launch-target hooks are protected so a subclass can change them without touching
     * showNotification.
     */
    protected int getLargeIconRes() {
        return R.drawable.message_icon;
    }

    protected Intent createLaunchIntent(Context context) {
        return new Intent(context, StartActivity.class);
    }

    /**
     * Only "collection" notifies update "lastCollection". The stored value is the bare hashtag,
     * e.g. "keysearch:#cats" becomes "cats". buildOfflineNotification compares this value with
     * Collection.getHashtag(), and processAfterSent removes the sent entry by it.
     */
    protected void storeLastCollection(Notify notify) {
        // The objectId is not lowercased here, so the stored hashtag keeps its case.
        if ("collection".equals(notify.getType())) {
            PrefsManager.getInstance().put("lastCollection", notify.getObjectId().replace("keysearch:#", ""));
        }
    }

    protected int getSmallIconRes() {
        return R.drawable.ic_notify;
    }

    /**
     * ------------ JOB SERVICE --------------
     */

    @Override
    public boolean onStartJob(JobParameters params) {
        RingtoneUtils.logErrorMessage("onStartJob " + params.getJobId());
        // Notify jobs from scheduleNotifyJob carry ntfJob=true and the notify JSON; the daily job
        // 60001 has no extras, so getBoolean returns false and the else branch runs.
        if (params.getExtras().getBoolean("ntfJob")) {
            String notifyToSend = params.getExtras().getString("ntfJobInfo");
            NotificationTask task = new NotificationTask(this, getApplicationContext(), params);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notifyToSend);
        } else {
            // reload new job schedule
            NotificationScheduler.scheduleDailyJob(getApplicationContext());
            // The daily job's only work is the reschedule, so it finishes at once and asks for no
            // retry.
            jobFinished(params, false);
        }
        // Returning true tells the system the work goes on asynchronously; each branch calls
        // jobFinished when its work ends.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        RingtoneUtils.logErrorMessage("onStopJob " + params.getJobId());
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }

    /**
     * Keeps the context in a weak reference but holds the service strongly, and finishes the job
     * of the given params when done.
     */
    private static class NotificationTask extends AsyncTask<String, Integer, Notify> {
        private WeakReference<Context> contextRef;
        private NotificationJobService service;
        private JobParameters params;

        public NotificationTask(NotificationJobService service, Context context, JobParameters params) {
            contextRef = new WeakReference<>(context);
            this.service = service;
            this.params = params;
        }

        @Override
        protected Notify doInBackground(String... params) {
            try {
                Context context = contextRef.get();
                if (context != null) {
                    String data = params[0];
                    // parse to notify Object
                    Notify notify = new Gson().fromJson(data, Notify.getFlType());
                    service.showNotification(context, notify);
                    return notify;
                }
            } catch (Exception e) {
                RingtoneUtils.logError(e, "Failed to send notification");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Notify notify) {
            super.onPostExecute(notify);
            // processAfterSent runs only for a parsed notify while the context is still reachable;
            // otherwise its cleanup and rescheduling are skipped.
            if (notify != null && contextRef.get() != null) {
                NotificationScheduler.processAfterSent(contextRef.get(), notify.getId(), notify.getType());
            }
            // The job is always finished here, with false so the system does not retry it, even
            // when sending failed.
            service.jobFinished(params, false);
        }
    }

}
