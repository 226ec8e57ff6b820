/*
 * Switches MainActivity to the More apps footer tab and checks the listed apps. It then checks
 * what a tap on the first app does: the ACTION_VIEW intent it starts, the click report the test
 * server receives, and the badge falling from 3 to 2. The report count is taken before the tap so
 * only the report that follows it is examined.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the More apps tab lists the server's apps; a tap opens the app's store page, reports the
 * click to the server and lowers the badge.
 */
public class MoreAppsTabTest extends AppTestBase {
    @Test
    public void tappedAppOpensItsLinkReportsTheClickAndLowersTheBadge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.footer_moreapp).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.list_moreApp) != null));
        RecyclerView list = activity.findViewById(R.id.list_moreApp);
        // Three rows, one for each app the server returns.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3));
        assertEquals("Bird Songs", ((TextView) list.getChildAt(0).findViewById(R.id.name_app)).getText().toString());
        TextView badge = activity.findViewById(R.id.bubble_notify);
        // The startup task also loads the apps and sets the count back to 3, so it must be done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both conditions must hold at once: the pool has no running task and the badge reads 3. A
        // later start-up load could otherwise reset the badge after the tap and hide the drop to
        // 2.
        assertTrue(waitFor(() -> pool.getActiveCount() == 0 && "3".equals(badge.getText().toString())));
        // Number of reports before the tap; the first report after it sits at this index.
        int reports = server.reports().size();

        list.getChildAt(0).performClick();
        // The activity start is recorded synchronously by the click, while the report is sent in
        // the background and is waited for.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=org.example.birdsongs", opened.getDataString());
        assertTrue(waitFor(() -> server.reports().size() > reports));
        Map<String, String> report = server.reports().get(reports);
        assertEquals("appclick", report.get("kind"));
        assertEquals("201", report.get("app"));
        assertTrue(waitFor(() -> "2".equals(badge.getText().toString())));
    }
}
