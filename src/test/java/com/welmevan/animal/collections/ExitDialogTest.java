/*
 * Exercises back on the home screen: which exit path back takes and what each answer in the rating
 * dialog does. backToExitDialog presses back and builds the rating dialog from the intent it
 * started, and fails if anything else was started first. close takes controllers through pause,
 * stop and destroy, so each pass ends its screens before the next MainActivity is built. feedback
 * searches the server's recorded reports for a feedback entry with a given message, and the
 * feedback test polls it until that report arrives.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.welmevan.animal.collections.dialogs.DialogExitActivity;
import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: back on the home screen, the rating dialog and its feedback form. */
public class ExitDialogTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackFromTheExitDialogReachesTheServer() {
        // The first start leaves through the cross-promotion exit flow, without the rating dialog.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The queue is cleared first, so a null next-started intent after back shows that back
        // itself started nothing. The visible loading indicator marks the other exit path.
        shadowOf(app).clearNextStartedActivities();
        first.get().onBackPressed();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.progress_loading_home).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        close(first);

        // The stored email is expected to travel with the feedback report; this is checked at the
        // end.
        PrefsManager.getInstance().setUserEmail("fan@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<DialogExitActivity> exit = backToExitDialog(main);
        DialogExitActivity dialog = exit.get();
        // No hides the rate-yes button and shows the feedback form, and the form's text is what
        // send submits.
        dialog.findViewById(R.id.btn_rate_no).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedbackForm).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_rate_yes).getVisibility());
        ((EditText) dialog.findViewById(R.id.feedbackForm)).setText("More birds please");
        dialog.findViewById(R.id.btn_rate_send).performClick();

        assertEquals(dialog.getString(R.string.thanks_for_use), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        close(exit);
        // The report may reach the server after the dialog has closed, so it is polled for.
        assertTrue(waitFor(() -> feedback("More birds please") != null));
        assertEquals("fan@example.com", feedback("More birds please").get("email"));
    }

    @Test
    public void rateAnswersDecideTheNextExit() {
        // With FirstOpen set to false, the first-start exit path is skipped and back opens the
        // rating dialog at once.
        PrefsManager.getInstance().put("FirstOpen", false);

        // "Later" leaves the app (finishAffinity) and asks again next time.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<DialogExitActivity> dialog = backToExitDialog(main.get());
        dialog.get().findViewById(R.id.btn_rate_later).performClick();
        assertTrue(dialog.get().isFinishing());
        // Later stores false under dontshowagain, read with a fallback of true so that a missing
        // key would fail.
        assertFalse(PrefsManager.getInstance().getBoolean("dontshowagain", true));
        close(dialog, main);

        // "Yes" opens this app's store page.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        dialog = backToExitDialog(main.get());
        dialog.get().findViewById(R.id.btn_rate_yes).performClick();
        assertEquals(Uri.parse("market://details?id=" + main.get().getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        close(dialog, main);

        // Once rated, back takes the cross-promotion exit flow instead of the rating dialog.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        next.onBackPressed();
        assertEquals(View.VISIBLE, next.findViewById(R.id.progress_loading_home).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void close(ActivityController<?>... screens) {
        for (ActivityController<?> screen : screens) {
            // Each controller goes through the full teardown in the order given, so the dialog is
            // closed before the screen under it.
            screen.pause().stop().destroy();
        }
    }

    private ActivityController<DialogExitActivity> backToExitDialog(MainActivity main) {
        shadowOf(app).clearNextStartedActivities();
        main.onBackPressed();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogExitActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DialogExitActivity.class, started).setup();
    }

    private static Map<String, String> feedback(String message) {
        // Returns the first matching report or null, which callers poll since the list can grow
        // while they wait.
        for (Map<String, String> report : server.reports()) {
            if ("feedback".equals(report.get("kind")) && message.equals(report.get("message"))) {
                return report;
            }
        }
        return null;
    }
}
