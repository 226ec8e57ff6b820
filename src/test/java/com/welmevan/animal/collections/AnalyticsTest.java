package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: analytics and metrics. */
public class AnalyticsTest extends AppTestBase {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsAndPlayCountsReachTheStandInsAndAreFlushed() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("PROBE t0 " + System.nanoTime()/1000000);
        List<String> events = FirebaseAnalytics.getInstance(app).events;
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=welcome"));
        assertTrue(waitFor(() -> new ArrayList<>(events).stream().anyMatch(e -> e.startsWith("event CampaignTracking") && e.contains("utm_source=welcome"))));
        assertTrue(logged("CampaignTracking", "utm_source=welcome"));

        System.out.println("PROBE t1 " + System.nanoTime()/1000000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.list_ringtone);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        System.out.println("PROBE t1b " + System.nanoTime()/1000000);
        String id = ((com.welmevan.animal.collections.model.Ringtone) list.getChildAt(0).findViewById(R.id.list_ringtone_layout)
                .getTag(R.id.id_set_tag_save_ringtone)).getId();
        list.getChildAt(0).findViewById(R.id.list_ringtone_layout).performClick();
        assertTrue(waitFor(() -> RingtonePlayer.getInstance().isPlaying()));
        System.out.println("PROBE playing " + RingtonePlayer.getInstance().getRingtoneId() + " id " + id);
        assertTrue(waitFor(() -> !id.equals(String.valueOf(RingtonePlayer.getInstance().getRingtoneId()))));
        System.out.println("PROBE then " + RingtonePlayer.getInstance().getRingtoneId() + " " + RingtonePlayer.getInstance().isPlaying());
        System.out.println("PROBE t2 " + System.nanoTime()/1000000);
        controller.pause().stop().destroy();
        System.out.println("PROBE t3 " + System.nanoTime()/1000000);
        assertTrue(waitFor(() -> logged("Monitoring", "ringid=" + id) && logged("Monitoring", "playCount")));
        System.out.println("PROBE t4 " + System.nanoTime()/1000000);
        assertTrue(new ArrayList<>(events).contains("screen HomeScreen"));
    }
}
