/*
 * Checks the home screen's drawer: reset to first-start defaults, the storage permission gate in
 * front of reset, the rows that open other screens, the notification switch and the mail row.
 * Defaults here are the three Settings.System sound keys, which setDefaults and defaults write and
 * read directly. openDrawer and tapMenu work through the menu icon and wait in drawUntil for the
 * drawer's state. confirmReset builds on tapMenu, and answerPermission takes the intent that
 * confirmReset returns.
 */
package com.welmevan.animal.collections;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welmevan.animal.collections.dialogs.DialogConfirmResetRingtone;
import com.welmevan.animal.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 reset ringtones and J16 the drawer menu, from the home screen. */
public class DrawerMenuTest extends AppTestBase {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECEIVE_BOOT_COMPLETED"};
    /**
     * Written before MainActivity starts, these are the values a reset is expected to bring back.
     */
    private static final String[] FIRST = {"content://media/internal/audio/media/11", "content://media/internal/audio/media/12", "content://media/internal/audio/media/13"};
    /**
     * Written after start; they only need to differ from FIRST so that a reset shows up as a
     * change.
     */
    private static final String[] SET_BY_APP = {"content://media/external/audio/media/5", "content://media/external/audio/media/6", "content://media/external/audio/media/7"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resetRestoresTheDefaultsOfTheFirstStart() {
        shadowOf(app).grantPermissions(STORAGE);
        // FIRST is written before MainActivity is created and SET_BY_APP after it. A reset that
        // brings back FIRST shows that the app kept the values present at its start.
        setDefaults(FIRST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setDefaults(SET_BY_APP);

        confirmReset(main);

        assertArrayEquals(FIRST, defaults());
        assertEquals(main.getString(R.string.reset_ringtone_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetWaitsForTheStoragePermission() {
        // Storage is not granted, so confirming the reset leads to the permission dialog instead
        // of the reset.
        setDefaults(FIRST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setDefaults(SET_BY_APP);

        // Denied: nothing is reset.
        answerPermission(confirmReset(main), R.id.btn_no);
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(SET_BY_APP, defaults());

        // Allowed: the storage request goes out and its grant finishes the reset.
        answerPermission(confirmReset(main), R.id.btn_yes);
        // 111 is the request code the app uses. Robolectric records the request without answering
        // it, so the grant is delivered by hand.
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(111, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idled so that work posted by the grant callback runs before the defaults are read.
        shadowOf(main.getMainLooper()).idle();
        assertArrayEquals(FIRST, defaults());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Rating opens this package's store page through a market URI built from its package name.
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), tapMenu(main, R.id.menu_rate).getData());
        assertEquals(RequestRingtoneActivity.class.getName(), tapMenu(main, R.id.menu_request).getComponent().getClassName());
        // The policy and FAQ rows both open PolicyActivity, each with its own title and text.
        assertPage(tapMenu(main, R.id.menu_policy), main.getString(R.string.privacy_policy), "What the app sends.");
        assertPage(tapMenu(main, R.id.menu_faq), main.getString(R.string.faq), "How do I play a sound?");

        // The switch sits inside the drawer, so the drawer is opened before the switch is read or
        // clicked.
        openDrawer(main);
        SwitchCompat notify = main.findViewById(R.id.switch_show_notification);
        TextView onOff = main.findViewById(R.id.txt_menu_show_notify);
        // Checked at start. One click sets the label to off and stores false under on_notify,
        // which is read with a fallback of true so that a missing key would fail.
        assertTrue(notify.isChecked());
        notify.performClick();
        assertEquals(main.getString(R.string.off), onOff.getText().toString());
        assertFalse(PrefsManager.getInstance().getBoolean("on_notify", true));

        main.findViewById(R.id.layout_menu_email).performClick();
        // The mail row starts a chooser that wraps the ACTION_SEND intent, so the mail is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private void assertPage(Intent intent, String title, String text) {
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.name_title)).getText().toString());
        String shown = ((TextView) page.findViewById(R.id.text_info)).getText().toString();
        // The text must contain the expected sentence and no '<', so markup has been rendered
        // rather than shown as raw text.
        assertTrue(shown, shown.contains(text) && !shown.contains("<"));
    }

    /** Taps reset in the drawer and "yes" in the dialog it opens; returns what the app starts next. */
    private Intent confirmReset(MainActivity main) {
        Intent confirm = tapMenu(main, R.id.menu_reset);
        // The confirm dialog is built from the intent the drawer started, and its yes button is
        // clicked. Idling runs what the click posted before the next started screen is read.
        Robolectric.buildActivity(DialogConfirmResetRingtone.class, confirm).setup().get().findViewById(R.id.btn_yes).performClick();
        shadowOf(main.getMainLooper()).idle();
        // With storage missing, this is the permission dialog's intent, which answerPermission
        // checks. The first test ignores the value.
        return shadowOf(app).getNextStartedActivity();
    }

    private void answerPermission(Intent dialog, int button) {
        // Fails early if the app started something other than the permission dialog.
        assertEquals(DialogPermissionConfirm.class.getName(), dialog.getComponent().getClassName());
        Robolectric.buildActivity(DialogPermissionConfirm.class, dialog).setup().get().findViewById(button).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    /** Opens the drawer, taps the row, sees the drawer close; returns the intent the app started. */
    private Intent tapMenu(MainActivity main, int row) {
        DrawerLayout drawer = openDrawer(main);
        main.findViewById(row).performClick();
        // Every row is expected to close the drawer; if it stays open, the test fails here.
        assertTrue(drawUntil(main, () -> !drawer.isDrawerOpen(GravityCompat.START)));
        return shadowOf(app).getNextStartedActivity();
    }

    private static DrawerLayout openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.icon_menu).performClick();
        assertTrue(drawUntil(main, () -> drawer.isDrawerOpen(GravityCompat.START)));
        return drawer;
    }

    /** The drawer slides as frames are drawn, so frames are drawn while waiting. */
    private static boolean drawUntil(Activity activity, BooleanSupplier condition) {
        // One 480 by 800 bitmap is reused for every frame; the pixels are never read.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        return waitFor(() -> {
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
    }

    private void setDefaults(String[] uris) {
        ContentResolver resolver = app.getContentResolver();
        // Writes ringtone, notification and alarm in that order, and defaults reads them back in
        // the same order for array comparison.
        Settings.System.putString(resolver, Settings.System.RINGTONE, uris[0]);
        Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, uris[1]);
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, uris[2]);
    }

    private String[] defaults() {
        ContentResolver resolver = app.getContentResolver();
        return new String[]{Settings.System.getString(resolver, Settings.System.RINGTONE),
                Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND),
                Settings.System.getString(resolver, Settings.System.ALARM_ALERT)};
    }
}
