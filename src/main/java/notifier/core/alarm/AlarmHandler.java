/*
 * Picks the scheduling mechanism by the running platform level, so callers do not branch
 * themselves. It holds no state, and each call schedules again through the chosen helper.
 */
package notifier.core.alarm;

import android.content.Context;
import android.os.Build;

import com.welmevan.animal.collections.notify.NotificationScheduler;
import com.welmevan.animal.collections.service.AlarmNotification;

/**
 * Re-arms the scheduled notifications: the daily job from API 23 on, the repeating alarm below.
 */
public class AlarmHandler {

    public static void refresh(Context context) {
        // VERSION_CODES.M is API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationScheduler.scheduleDailyJob(context);
        } else {
            new AlarmNotification().scheduleRepeatingAlarm(context);
        }
    }
}
