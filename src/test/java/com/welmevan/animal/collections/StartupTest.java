/*
 * Follows a first launch from end to end. The launcher Intent is resolved to StartActivity and
 * built, and the test waits for the bundled files and the server config. It then taps the start
 * button and builds the MainActivity it starts, whose list must show the server's ringtones. Each
 * screen is built from the Intent the one before it started, so the steps only work in this order.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: start-up from the launcher icon on a first run.
 */
public class StartupTest extends AppTestBase {

    @Test
    public void firstRunLoadsConfigShowsStartButtonThenMainWithServerRingtones() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager checks the manifest's launcher entry, not just
        // that the class exists.
        ResolveInfo found = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(StartActivity.class.getName(), found.activityInfo.name);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        // The bundled data is unpacked, and the config from the server marks the server active.
        assertTrue(new File(app.getCacheDir(), "files/topnew.d").exists());
        // The full-data flag turning true and the config request showing in the server's log both
        // show that the server config arrived.
        assertTrue(waitFor(() -> PrefsManager.getInstance().getBoolean("getfulldata")));
        assertTrue(server.requests().contains("/ringtoneprogz/rest/config"));

        // First run: after the countdown the start button replaces the spinner.
        View startButton = start.findViewById(R.id.txt_start);
        assertTrue(waitFor(startButton::isShown));
        // The spinner must be hidden and the activity still open, waiting for the tap.
        assertFalse(start.findViewById(R.id.progress_bar_loading).isShown());
        assertFalse(start.isFinishing());

        startButton.performClick();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("onSearchKey"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        // The server's animal ringtones, most downloaded first.
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        assertEquals("Bird Chirp", ((TextView) list.getChildAt(0).findViewById(R.id.ringtone_list_name)).getText().toString());
        // The first-open time must have been recorded as a positive value by this launch.
        assertTrue(PrefsManager.getInstance().getLong("FirstOpenTime", 0L) > 0);
    }
}
