/*
 * Shared base for the app's Robolectric tests. One ringtone server starts once per test class and
 * sits in a static field, which subclasses query for the requests and reports it received. Before
 * each test, every MediaPlayer source gets the same fixed media info. waitFor drives the main
 * looper in 100 ms steps between real pauses, so asynchronous app work can finish before
 * assertions run. waitForStartUp builds on waitFor by polling the preference that start-up fills.
 */
package com.welmevan.animal.collections;

import android.os.Looper;

import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import server.RingtoneServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test in the app as Robolectric hosts it, against the stand-in server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static and started in a BeforeClass method, so every test method of a subclass shares the
     * same server instance and its recorded requests.
     */
    protected static RingtoneServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RingtoneServer.start();
    }

    /**
     * The host's decoder: every data source the app plays (a server mp3 or a saved file) is known
     * to MediaPlayer as a 3 s sound that prepares in 100 ms.
     */
    @Before
    public void knowMedia() {
        // Reset before every test because a test may install its own provider. A 3000 ms duration
        // with a 100 ms preparation delay means a source is ready after 100 ms of looper time and
        // ends about 3 s after playback starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
    }

    /** Runs the main looper, background work and timers until the condition holds (10 s at most). */
    protected static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds of 100 ms of looper time give the 10 s cap. The condition is checked only
        // after an idle step, so even a condition that already holds costs one step.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real 50 ms sleep lets background threads make progress between checks, which
            // idling the looper alone does not do. An interrupt ends the wait as a failure.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits until the app's start-up has stored the collections it loaded from the server. */
    protected static void waitForStartUp() {
        // An empty cached collection string means start-up has not stored its result yet. The
        // assertion fails the test once the 10 s cap runs out.
        assertTrue(waitFor(() -> !PrefsManager.getInstance().getStringOrEmpty("collection_cache_data").isEmpty()));
    }
}
