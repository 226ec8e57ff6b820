/*
 * Starts the app as if in a new process with no active network, then checks what MainActivity
 * shows offline. The bundled ringtones are listed, the DialogRequireInternet prompt opens, and
 * NetworkUtils opens the dialog at most five times before it only shows a toast. OfflineStart sets
 * that state before the application's own onCreate runs. promptsShown drains the queue of started
 * activities, so each call counts only the prompts started since the previous drain.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.dialogs.DialogRequireInternet;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: offline handling. */
@Config(application = OfflineTest.OfflineStart.class)
public class OfflineTest extends AppTestBase {

    /** The app started in a new process (nothing in memory) on a device without a network. */
    public static class OfflineStart extends MainApplication {
        @Override
        public void onCreate() {
            // The network is removed before super.onCreate so the app's start-up already sees no
            // connection.
            shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            RingtoneUtils.clearCaches();
            // Static state is reset so this start uses no cached data and begins with no prompts
            // counted.
            NetworkUtils.offlinePromptCount = 0;
            super.onCreate();
        }
    }

    private static int promptsShown(Application app) {
        int dialogs = 0;
        // Consumes every queued started intent and counts only those for the dialog.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (DialogRequireInternet.class.getName().equals(started.getComponent().getClassName())) {
                dialogs++;
            }
        }
        return dialogs;
    }

    @Test
    public void offlineStartPromptsFiveTimesThenToastsAndListsTheBundledRingtones() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        // With no network, the first row is a bundled ringtone.
        assertEquals("Pig Oink", ((TextView) list.getChildAt(0).findViewById(R.id.ringtone_list_name)).getText().toString());
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogRequireInternet.class.getName(), prompt.getComponent().getClassName());
        DialogRequireInternet dialog = Robolectric.buildActivity(DialogRequireInternet.class, prompt).setup().get();
        assertEquals(main.getString(R.string.msg_toast_connect_network),
                ((TextView) dialog.findViewById(R.id.second_message)).getText().toString());
        // The first prompt was already dequeued above, and no other dialog start is queued.
        assertEquals(0, promptsShown(app));

        // The start used two of the five prompts (MainActivity.onResume counts its offline check as
        // one), so three more open the dialog and the rest only toast.
        for (int i = 0; i < 5; i++) {
            NetworkUtils.isConnectedOrPrompt(main, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The five calls split into 3 dialogs, raising the total to 5, and 2 toasts once the cap
        // is reached.
        assertEquals(3, promptsShown(app));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
    }
}
