/*
 * Checks that the default uncaught-exception handler installed by the app's start-up logs the
 * throwable, schedules an alarm that relaunches MainActivity with a restart flag, and then exits
 * the process. A temporary security manager turns that exit into an exception the test can catch.
 * The handler's logging and alarm are then read back through Robolectric's log and alarm shadows.
 */
package com.welmevan.animal.collections;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J26: crash restart. */
public class CrashRestartTest extends AppTestBase {

    /** Lets everything but the process exit, which the handler ends with. */
    private static class NoExit extends SecurityManager {
        /**
         * Left empty so that no other permission check is refused while this manager is installed,
         * including setting the manager back to null in the finally block.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The exit status goes into the message so the test can assert the code the handler
            // ended with, here 2.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void crashIsLoggedAndTheMainScreenRelaunchedWithRestart() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();
        // Building StartActivity is what installs the handler; the instanceof check proves that
        // the default handler was replaced.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashRestartHandler);
        RuntimeException crash = new IllegalStateException("boom");
        System.setSecurityManager(new NoExit());
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 2", e.getMessage());
        } finally {
            // Removed in finally so that later tests in the same JVM can exit normally even if an
            // assertion above failed.
            System.setSecurityManager(null);
        }

        // assertSame proves the very crash object was logged, not a copy or wrapper. The first
        // entry for the tag is taken.
        assertSame(crash, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm's PendingIntent keeps the Intent it wraps; the shadow exposes it so its target
        // and extras can be checked.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("true", restart.getStringExtra("restart"));
    }
}
