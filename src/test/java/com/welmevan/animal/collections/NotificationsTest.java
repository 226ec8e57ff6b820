/*
 * Runs the app's notification jobs by hand under Robolectric. Jobs are scheduled by the
 * MainActivity timer, a boot broadcast or NotificationScheduler, read back from JobScheduler by
 * id, and started on the job services with parameters built from their JobInfo. Posted
 * notifications are read from the shadow NotificationManager. Their content intents are replayed
 * to check which screen a tap opens and with which extras. The JVM default time zone is moved
 * before each test so the local hour is midday, and restored after it.
 */
package com.welmevan.animal.collections;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.welmevan.animal.collections.notify.NotificationJobService;
import com.welmevan.animal.collections.notify.NotificationOnlineJobService;
import com.welmevan.animal.collections.notify.NotificationScheduler;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.service.NotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: scheduled notifications. */
public class NotificationsTest extends AppTestBase {
    /**
     * Used for system services and for reading the activities the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    /** Notifications are posted only in the day hours: the test runs at midday local time. */
    @Before
    public void midday() {
        zone = TimeZone.getDefault();
        // The offset is 12 minus the UTC hour. At 15:40 UTC the zone becomes UTC-3 and local time
        // is 12:40; at 02:10 UTC it becomes UTC+10. Offsets stay between -11 and +12, and the
        // minutes are unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    @After
    public void restoreZone() {
        // TimeZone's default is JVM-wide, so it would otherwise carry into later tests.
        TimeZone.setDefault(zone);
    }

    /** The job as JobScheduler would run it: its id and the extras it was scheduled with. */
    private static JobParameters run(JobInfo job) {
        // Only the job id and the extras carry data; every other argument is null, 0 or false.
        return new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }

    private Notification waitForNotification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls because the notification is posted from background work; the first posted one is
        // returned.
        assertTrue(waitFor(() -> shadowOf(manager).size() > 0));
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void timerSchedulesTheNotifyJobWhoseNotificationOpensTheSearch() {
        waitForStartUp();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper by two minutes of virtual time so the timer MainActivity posts
        // runs and schedules the jobs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(60001));
        assertNotNull(scheduler.getPendingJob(0));
        // Of the three pending ids, this test later runs 60001 as the daily job and 123456 as the
        // notify job.
        JobInfo notifyJob = scheduler.getPendingJob(123456);

        NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
        service.onStartJob(run(notifyJob));
        Notification notification = waitForNotification();
        assertEquals("Your pets are calling", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New in Pets: pick your ringtone", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Each job tells the scheduler it is done: the notify job once its work has ended, the daily job too.
        assertTrue(waitFor(() -> shadowOf(service).getIsJobFinished()));
        // Once posted, the notified hashtag must no longer be among the stored collection
        // notifies.
        assertFalse(PrefsManager.getInstance().getStringOrEmpty("storageCollectionNotifies").contains("#pets"));
        NotificationJobService daily = Robolectric.buildService(NotificationJobService.class).create().get();
        daily.onStartJob(run(scheduler.getPendingJob(60001)));
        // The daily job reports it is finished within onStartJob, so no wait is needed here,
        // unlike the notify job.
        assertTrue(shadowOf(daily).getIsJobFinished());

        // Drains every activity started so far, so the next read returns only what StartActivity
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        // Launches StartActivity with the notification's saved intent, as a tap on it would.
        Robolectric.buildActivity(StartActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        Intent[] main = new Intent[1];
        // The array lets the lambda hand out the intent it dequeued.
        assertTrue(waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals("#pets", main[0].getStringExtra("onSearchKey"));
    }

    /** A notify due after 21:59, two days on, waits for 08:01 of the day after it, not of tomorrow. */
    @Test
    public void lateDeliveryMovesToTheMorningAfterIt() {
        waitForStartUp();
        // Empties the collection notifies, marks the app as opened now and stores a single notify
        // 307 due in 58h.
        PrefsManager.getInstance().put("storageCollectionNotifies", "").put("LastOpenTime", System.currentTimeMillis())
                .putStringSet("storageNotifies", Set.of("{\"id\":\"307\",\"type\":\"normal\",\"time\":\"58h\"}"));
        NotificationScheduler.scheduleDailyJob(app);
        // From a local time of 12:mm, 58h lands at 22:mm two days on, past 21:59, so the job moves
        // to 08:01 of the next day, about 68h away. A delay above 58h rules out both the unchanged
        // 58h and 08:01 of tomorrow.
        assertTrue(app.getSystemService(JobScheduler.class).getPendingJob(307).getMinLatencyMillis() > Duration.ofHours(58).toMillis());
    }

    @Test
    public void bootOnlineJobAndTheAlarmPathBringTheServersNotifies() {
        waitForStartUp();
        // The package is set so the broadcast reaches only this app's receiver, which schedules
        // the daily job.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertTrue(waitFor(() -> scheduler.getPendingJob(60001) != null));

        NotificationOnlineJobService online = Robolectric.buildService(NotificationOnlineJobService.class).create().get();
        // The job with id 0 runs the online service, which stores the server's collections and
        // notifies.
        online.onStartJob(run(scheduler.getPendingJob(0)));
        // The stored collection notifies end with the server's farm entry.
        assertTrue(waitFor(() -> PrefsManager.getInstance().getStringOrEmpty("storageCollectionNotifies").endsWith("102,#farm,Farm,Wake up on the farm,3d,all")));
        assertTrue(waitFor(() -> shadowOf(online).getIsJobFinished()));
        assertTrue(PrefsManager.getInstance().getStringSetOrEmpty("storageNotifies").stream().anyMatch(n -> n.contains("New cat sounds are in")));

        // Below API 23 NotifyService arms a repeating alarm instead; its receiver posts a notify of the server.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A repeating interval of one hour: 60 × 60000 ms = 3,600,000 ms.
        assertEquals(60 * 60000L, alarm.interval);
        alarms.fireAlarm(alarm);
        // Idling the main looper delivers the alarm's broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's wake lock is held past onReceive, until the background send ends.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Notification notification = waitForNotification();
        // The wake lock is released only after the notification has been posted.
        assertTrue(waitFor(() -> !wakeLock.isHeld()));
        assertEquals("New cat sounds are in", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("cat", tap.getStringExtra("onSearchKey"));
        // The tap intent carries the id of the server notify it came from.
        assertEquals("301", tap.getStringExtra("idLastSent"));
    }
}
