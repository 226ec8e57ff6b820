/*
 * One Robolectric scenario that follows analytics through the app. An install-referrer broadcast
 * must produce a CampaignTracking event and a matching log line. Playing the first ringtone in the
 * main list and then destroying MainActivity must log a play count of one for that ringtone id
 * under the Monitoring tag. The home screen view must also have been recorded along the way. The
 * checks poll with waitFor and read both ShadowLog and the FirebaseAnalytics events list.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmevan.animal.collections.model.Ringtone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** J25: analytics and metrics. */
public class AnalyticsTest extends AppTestBase {

    /** Whether the stand-in logged a line holding all the texts. */
    private static boolean logged(String tag, String... texts) {
        // Returns true at the first message containing every given text; allMatch over no texts is
        // true, so calling with no texts matches any item under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (Arrays.stream(texts).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsAndPlayCountsReachTheStandInsAndAreFlushed() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the live list; each check below copies it first and reads the snapshot.
        List<String> events = FirebaseAnalytics.getInstance(app).events;
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=welcome"));
        assertTrue(waitFor(() -> new ArrayList<>(events).stream().anyMatch(e -> e.startsWith("event CampaignTracking") && e.contains("utm_source=welcome"))));
        assertTrue(logged("CampaignTracking", "utm_source=welcome"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.list_ringtone);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0).findViewById(R.id.list_ringtone_layout);
        // The row's tag under id_set_tag_save_ringtone holds its Ringtone, which supplies the id
        // to look for in the log.
        String id = ((Ringtone) row.getTag(R.id.id_set_tag_save_ringtone)).getId();
        row.performClick();
        assertTrue(waitFor(() -> RingtonePlayer.getInstance().isPlaying()));
        // The player's ringtone id must move off the clicked id before the activity is torn down.
        assertTrue(waitFor(() -> !id.equals(String.valueOf(RingtonePlayer.getInstance().getRingtoneId()))));
        // The play count is only expected in the log after the full pause, stop and destroy
        // sequence.
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> logged("Monitoring", "ringid=" + id, "playCount=1")));
        assertTrue(new ArrayList<>(events).contains("screen HomeScreen"));
    }
}
