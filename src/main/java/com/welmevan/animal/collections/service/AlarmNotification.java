/*
 * Runs on a repeating alarm and, while the device is online, does at most one piece of notify work
 * per run on a background task. onReceive takes a partial wake lock and hands it to
 * SendNotifyTask, whose background step calls sendPendingNotifications and whose post-execute step
 * releases the lock. From hours 7 to 22 it posts the first "none" notify that is neither in the
 * persisted idSentList nor the one already sent today. From hours 3 to 5 it acts on one "open"
 * notify instead. Static fields keep this state across receiver instances for the life of the
 * process.
 */
package com.welmevan.animal.collections.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.StartActivity;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class AlarmNotification extends BroadcastReceiver {
    /**
     * Task started by this receiver instance's last notifies broadcast; it is cancelled before a
     * new one starts.
     */
    private SendNotifyTask sendTask;

    /**
     * Holds the ddMMyyyy date, a semicolon, then the id of the last notify posted; it is emptied
     * by markIdSent, and when its date is not today.
     */
    private static String lastSentKey="";
    /**
     * Ids of open notifies already acted on in this process, passed back as the ignore set on
     * later calls.
     */
    private static Set<String> openIdSet = new HashSet<>();
    /**
     * In-memory copy of the persisted idSentList, merged from preferences again on each run.
     */
    private static Set<String> sentIds = new HashSet<>();

    /**
     * Day-level format, so lastSentKey can be matched against today by prefix.
     */
    private static final SimpleDateFormat dateFormat=new SimpleDateFormat("ddMMyyyy", Locale.getDefault());

    /**
     * Persists the id so later runs skip it, then empties the same-day key and zeroes the badge
     * counter.
     */
    public static void markIdSent(String id) {
        Set<String> ids= PrefsManager.getInstance().getStringSetOrEmpty("idSentList");
        ids.add(id);
        PrefsManager.getInstance().putStringSet("idSentList", ids);
        lastSentKey="";
        notifyCount=0;
    }

    /**
     * Works in local time; the two hour windows, 7 to 22 and 3 to 5, do not overlap, so one call
     * posts one notification or starts one open action, never both.
     */
    private static void sendPendingNotifications(Context context) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Ids removed from preferences elsewhere stay in this set until it is cleared.
        sentIds.addAll(PrefsManager.getInstance().getStringSetOrEmpty("idSentList"));

        // HOUR_OF_DAY from 7 to 22 inclusive sends; only hour 23 reaches the trimming branch.
        if (hour > 6 && hour <= 22) {
            String strCurDate = dateFormat.format(cal.getTime());
            // This is a copy, so today's last id below is ignored only for this lookup and never
            // enters sentIds.
            Set<String> ignoreIds = new HashSet<>(sentIds);
            // With today's key, for example today's date followed by ";42", id 42 is skipped as
            // well; a key from an earlier day is dropped.
            if (lastSentKey!=null &&lastSentKey.contains(";")) {
                if (lastSentKey.startsWith(strCurDate)) {
                    ignoreIds.add(lastSentKey.split(";")[1]);
                }
                else {
                    lastSentKey="";
                }
            }
            List<Notify> lstNotify = RingtoneRepository.getNotifiesFor("none", ignoreIds);
            if (lstNotify.size() > 0) {
                sendNotification(context, lstNotify.get(0), strCurDate);
            }
        } else if (cal.get(Calendar.HOUR_OF_DAY) > 22) {
            // Once more than 10 ids are recorded, the history at hour 23 shrinks to just "1000"
            // and is saved, so older notifies become eligible again while 1000 stays blocked.
            if (sentIds.size() > 10) {
                sentIds.clear();
                sentIds.add("1000");
                PrefsManager.getInstance().putStringSet("idSentList", sentIds);
            }
        }
        // send open notify
        if (hour >= 3 && hour <= 5) {
            List<Notify> lstNotify = RingtoneRepository.getNotifiesFor("open", openIdSet);
            if (lstNotify.size() > 0) {
                openIdSet.add(lstNotify.get(0).getId());
                // The id is lowercased, so both prefixes match in any case; a null object id
                // throws here, and SendNotifyTask catches and logs the exception.
                String strObjId = lstNotify.get(0).getObjectId().toLowerCase();
                if (strObjId.contains("keysearch:")) {
                    Intent intent = new Intent(context, StartActivity.class);
                    // Every occurrence of the prefix is removed, e.g. keysearch:cats becomes cats.
                    intent.putExtra("onSearchKey", strObjId.replace("keysearch:", ""));
                    // NEW_TASK is needed to start an activity from this non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (strObjId.contains("moreapp:")) {
                    k.a.a.c_2.a(context.getApplicationContext(), strObjId.replace("moreapp:", ""));
                    Analytics.getInstance().logEvent("GPlayMore", 1);
                }

            }
        } else if (openIdSet.size() > 10) {
            if (hour > 5) {
                openIdSet.clear();
            }
        }
    }

    /**
     * Badge number; it is only in memory, is incremented for each posted notification and is
     * zeroed by markIdSent.
     */
    private static int notifyCount = 0;
    /**
     * Posts one notification for the notify and records it as today's last key; tapping opens
     * StartActivity with openApp, onSearchKey and idLastSent extras.
     */
    private static void sendNotification(Context context, Notify notifyModel, String strCurDate) {
        notifyCount++;
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(context.getApplicationContext(), notifyCount);

        String contentTitle = context.getResources().getString(R.string.app_name);

        String title = notifyModel.getName();

        if (title != null && title.length() > 0) {
            // APP_NAME in the notify name becomes the app label; a null or empty name leaves the
            // plain label.
            contentTitle =
                    title.replace("APP_NAME", contentTitle);
        }
        // String.valueOf turns a null description into the text "null".
        String strDes = String.valueOf(notifyModel.getDescription());

        // Only id 1000 is persisted as sent here. markIdSent also empties lastSentKey, so the key
        // must be set after this call. It zeroes notifyCount too, after the badge has already been
        // applied.
        if ("1000".equals(notifyModel.getId())){
            markIdSent("1000");
        }

        lastSentKey=strCurDate+";"+notifyModel.getId();

        Intent lastIntent = new Intent(context, StartActivity.class);
        String strOpenApp = "";
        String strSearchKey = "";
        // Both prefixes are checked independently, and the extras are put even when empty.
        if (notifyModel.getObjectId() != null) {
            if (notifyModel.getObjectId().toLowerCase().contains("moreapp:"))
                strOpenApp = notifyModel.getObjectId().toLowerCase().replace("moreapp:", "");

            if (notifyModel.getObjectId().toLowerCase().contains("keysearch:"))
                strSearchKey = notifyModel.getObjectId().toLowerCase().replace("keysearch:", "");
        }

        lastIntent.putExtra("openApp", strOpenApp);
        lastIntent.putExtra("onSearchKey", strSearchKey);
        lastIntent.putExtra("idLastSent", notifyModel.getId());

        // The request code and the notification id are each a hash of the current time, so a later
        // notification normally gets its own entry instead of replacing an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                String.valueOf(System.currentTimeMillis()).hashCode(), lastIntent, 0);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setStyle(new Notification.BigTextStyle().bigText(strDes))
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.message_icon));

        // Lollipop and later use a separate small icon; older versions reuse the message icon.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notify);
        }
        else {
            builder.setSmallIcon(R.drawable.message_icon);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);
        RingtoneUtils.onlineCache=null;
        HttpLoader.clearCache();
    }

    public AlarmNotification() {
        super();
    }

    /**
     * The first alarm comes 120000 ms (two minutes) after this call, then every await_send
     * minutes; the default of 60 gives 3600000 ms. With request code 0 and the same intent,
     * calling again replaces the earlier schedule.
     */
    public void scheduleRepeatingAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmNotification.class);
        intent.putExtra("ActionType", "notifies");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        int repeatTime = PrefsManager.getInstance().getInt("await_send", 60);

        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 120000,
                (repeatTime * 60000L),
                pendingIntent
        );
    }

    /**
     * Only a notifies broadcast that arrives while connected starts a task; every other path
     * releases the lock before returning.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The partial wake lock is held until the sending task ends, else only while onReceive
        // runs.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "funny:notifyWakeLock");
        wl.acquire();
        String strActionType = intent.getStringExtra("ActionType");

        if ("notifies".equals(strActionType)) {
            try {
                if (sendTask != null)
                    sendTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (NetworkUtils.isConnected(context)) {
                sendTask = new SendNotifyTask(context, wl);
                sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Returning skips the release below, because the task now owns the lock.
                return;
            }
        }
        wl.release();
    }

    /**
     * Holds the context weakly so the task does not keep it alive.
     */
    private static class SendNotifyTask extends AsyncTask<String, Integer, Boolean> {
        private WeakReference<Context> contextRef;
        private PowerManager.WakeLock wakeLock;

        public SendNotifyTask(Context ctx, PowerManager.WakeLock wakeLock) {
            this.contextRef = new WeakReference<>(ctx);
            this.wakeLock = wakeLock;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Context ctx = contextRef.get();
                // If the context is gone, nothing is sent, but onPostExecute still releases the
                // lock.
                if (ctx != null) {
                    AlarmNotification.sendPendingNotifications(ctx);
                }
            } catch (Exception ex) {
                RingtoneUtils.logError(ex, "Failed to send notification");
            }
            // Always returns true; failures are only logged.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            wakeLock.release();
        }
    }
}
