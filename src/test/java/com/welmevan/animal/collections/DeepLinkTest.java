/*
 * Follows deep links and notification extras from StartActivity to MainActivity and, when a search
 * key is passed, on to SearchActivity. Each link intent is first resolved through the manifest's
 * intent filters, so the activity that handles it is the one the manifest declares. Started
 * activities are read from the application's queue of started intents in order. A paused
 * Choreographer keeps the splash's animation from moving the clock, so waitFor alone decides how
 * much time passes.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: deep links and notification extras lead through the splash into the main screen, which
 * opens the search for the key, or the link opens.
 */
public class DeepLinkTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Frames come as the clock moves, as on a device: the splash's endless loading animation
     * would otherwise keep Robolectric's idle loop advancing the clock by itself.
     */
    @Before
    public void framesFollowTheClock() {
        // Without pausing, idling the looper would keep running animation frames, and the clock
        // would advance beyond what the test controls.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void searchLinkOpensSearchForItsWords() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("animalringtones://open/tim-kiem/cat-meow.html")))).setup().get();
        // The start button becomes visible once the splash is done; the test then taps it to
        // continue.
        assertTrue(waitFor(start.findViewById(R.id.txt_start)::isShown));
        start.findViewById(R.id.txt_start).performClick();
        // The link's last path part, cat-meow.html, reaches MainActivity as the search key "cat
        // meow".
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("cat meow", main.getStringExtra("onSearchKey"));

        // MainActivity, started with that key, opens SearchActivity at once, and the search field
        // shows the key.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        assertEquals("cat meow", ((TextView) searchActivity.findViewById(R.id.edt_search)).getText().toString());
    }

    /** Each kind of link path becomes its search key (a returning user: the splash ends by itself). */
    @Test
    public void eachLinkPathGivesItsSearchKey() {
        // A stored first-open time makes the user a returning one, so the splash finishes without
        // waiting for a tap.
        PrefsManager.getInstance().put("FirstOpenTime", 1L);
        Map<String, String> keyOf = new LinkedHashMap<>();
        // Examples of the mapping: underscores and hyphens become spaces and .html is dropped; a
        // doubled hyphen gives a single space; %20 and + both become spaces; the top-news and
        // top-downloads paths give the fixed keys topnew and topdown.
        keyOf.put("animalringtones://open/tim-kiem/abc_def-x.html", "abc def x");
        keyOf.put("animalringtones://open/bai-hat/cat--meow.html", "cat meow");
        keyOf.put("animalringtones://open/danh-muc/farm%20animals+sounds", "farm animals sounds");
        keyOf.put("animalringtones://open/top-news", "topnew");
        keyOf.put("animalringtones://open/top-downloads", "topdown");
        for (Map.Entry<String, String> link : keyOf.entrySet()) {
            ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class,
                    resolved(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getKey())))).setup();
            assertTrue(waitFor(splash.get()::isFinishing));
            // Each splash is torn down before the next one, so only one StartActivity is alive at
            // a time in the loop.
            splash.pause().stop().destroy();
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The link is the failure message, so a failing case names its input.
            assertEquals(link.getKey(), link.getValue(), main.getStringExtra("onSearchKey"));
        }
    }

    /**
     * A notification's extras: its search key wins over the link's, its app link opens after the
     * main screen, and its id is marked as sent while the daily job is scheduled again.
     */
    @Test
    public void notificationExtrasOpenSearchKeyAndAppAndMarkTheIdSent() {
        // The link alone would give topnew; the extra key dog must win over it.
        Intent tap = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("animalringtones://open/top-news")))
                .putExtra("onSearchKey", "dog").putExtra("openApp", "org.example.birdsongs").putExtra("idLastSent", "301");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(waitFor(start.findViewById(R.id.txt_start)::isShown));
        // No job is pending before the tap, so a pending job afterwards shows that the tap
        // scheduled it.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        start.findViewById(R.id.txt_start).performClick();

        List<Intent> started = new ArrayList<>();
        // Drains every started intent, because MainActivity and the store page may be queued in
        // either order.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertEquals(2, started.size());
        // The main screen intent is the one with an explicit component. The store intent is told
        // apart by its VIEW action and carries the package in a details URI.
        Intent main = started.stream().filter(i -> i.getComponent() != null).findFirst().get();
        assertEquals("dog", main.getStringExtra("onSearchKey"));
        Intent store = started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("market://details?id=org.example.birdsongs", store.getDataString());
        assertTrue(PrefsManager.getInstance().getStringSetOrEmpty("idSentList").contains("301"));
        assertFalse(jobs.getAllPendingJobs().isEmpty());
    }

    /** The activity the manifest's filters pick for the intent. */
    private Intent resolved(Intent intent) {
        // Flags of 0 ask for the best match the manifest's intent filters give; setting the class
        // name makes the intent explicit for buildActivity.
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }
}
