/*
 * Drives the detail screen's setting actions from start to end. Each test opens a ringtone's
 * detail screen through the home list, taps a setting row and answers the dialogs the app starts.
 * It then checks what the app wrote, either a system default or a contact's ringtone, and the
 * preview the app shows. answer and success turn started intents into real dialog activities, so
 * each call must come after the tap that started that dialog. mediaPath follows a ringtone URI
 * back to the file path in its media row, so results can be compared with the exported file under
 * each public folder.
 */
package com.welmevan.animal.collections;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;

import com.welmevan.animal.collections.dialogs.DialogConfirmSetting;
import com.welmevan.animal.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.animal.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.animal.collections.model.Ringtone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12 set as ringtone / notification / alarm and J13 contact ringtone, from the detail screen.
 */
public class DetailSettingTest extends DetailTestBase {
    /**
     * Application shared by the permission, app-op and resolver steps of every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the WRITE_SETTINGS app-op for this process's uid and package. MODE_ERRORED refuses
     * changes to system settings and MODE_ALLOWED permits them.
     */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Starts the dialog of that type the app started and taps one of its buttons. */
    private void answer(Class<? extends Activity> dialog, int button) {
        // nextStarted consumes started intents until it finds one of this dialog type, so the
        // dialog is built from the intent the app really sent. Idling the main looper then runs
        // whatever the click posted.
        Robolectric.buildActivity(dialog, nextStarted(dialog)).setup().get().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * waitStarted polls, so the success dialog may be started some time after the tap returns. If
     * it never appears, the assertion inside waitStarted fails the test.
     */
    private DialogSettingRingtoneSuccess success() {
        return Robolectric.buildActivity(DialogSettingRingtoneSuccess.class, waitStarted(DialogSettingRingtoneSuccess.class)).setup().get();
    }

    /**
     * Reads the _data column of the row behind a media URI, which holds the file path, and the
     * cursor is closed by try-with-resources. For a URI with no row, moveToFirst returns false and
     * getString fails.
     */
    private static String mediaPath(Uri uri) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /**
     * Write-settings starts out refused, so the flow has to pass the permission dialog and the
     * system settings screen before anything is written.
     */
    @Test
    public void setAsRingtoneAsksForPermissionsThenChangesTheDefaultAndPreviewsACall() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        DetailActivity detail = openDetail(3);
        Ringtone ringtone = DetailActivity.ringtones.get(3);
        // Opening the setting choices and then the call row picks the phone ringtone as the
        // target, which is then confirmed in two dialogs.
        detail.findViewById(R.id.icon_setting).performClick();
        detail.findViewById(R.id.text_setting_call).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        answer(DialogPermissionConfirm.class, R.id.btn_yes);

        // The app asks for storage and opens the system write-settings screen; the user allows both.
        assertEquals(111, shadowOf(detail).getLastRequestedPermission().requestCode);
        // The write-settings screen is started for a result, but the test checks only its action
        // and never delivers a result.
        ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        shadowOf(app).grantPermissions(STORAGE);
        // A grant result of 0 is PERMISSION_GRANTED, given here for each of the three STORAGE
        // permissions.
        detail.onRequestPermissionsResult(111, STORAGE, new int[]{0, 0, 0});
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // After the app-op is switched to allowed, pausing and resuming the same detail screen is
        // how the test returns from the system settings screen.
        detailController.pause().resume();

        DialogSettingRingtoneSuccess dialog = success();
        assertEquals(app.getString(R.string.msg_popup_set_ringtone_succes), text(dialog, R.id.second_message));
        // The default ringtone must now be a media row whose file is the ringtone's name plus
        // .mp3, under AnimalRingtones in the public Ringtones folder.
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtoneUri);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                "AnimalRingtones/" + ringtone.getName() + ".mp3").getPath(), mediaPath(ringtoneUri));

        // Confirming the success dialog shows the incoming-call preview, and declining the call
        // hides the whole preview container again.
        dialog.findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_show_fake).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_fake_call).getVisibility());
        detail.findViewById(R.id.icon_decline_call).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.container_show_fake).getVisibility());
    }

    /** Each kind changes its own default, from its own folder, and previews its own screen. */
    @Test
    public void notificationAndAlarmSetTheirOwnDefaultsAndPreviews() {
        // Only storage is granted here, and no write-settings step is answered between the tap and
        // the confirm dialog.
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity detail = openDetail(4);
        Ringtone ringtone = DetailActivity.ringtones.get(4);
        // Each row holds, in order: the tap target, the RingtoneManager type, the public folder,
        // the success message and the preview container. The loop reads them back by index and
        // casts them.
        Object[][] kinds = {
                {R.id.text_setting_notify, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, R.string.msg_popup_set_notifi_succes, R.id.container_fake_sms},
                {R.id.icon_setting_alarm, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, R.string.msg_popup_set_alarm_succes, R.id.container_fake_alarm}};
        // Both kinds run one after the other on the same detail screen, and the preview of each is
        // tapped at the end of its pass.
        for (Object[] kind : kinds) {
            detail.findViewById((int) kind[0]).performClick();
            answer(DialogConfirmSetting.class, R.id.btn_yes);
            DialogSettingRingtoneSuccess dialog = success();
            assertEquals(app.getString((int) kind[3]), text(dialog, R.id.second_message));
            assertEquals(new File(Environment.getExternalStoragePublicDirectory((String) kind[2]), "AnimalRingtones/" + ringtone.getName() + ".mp3").getPath(),
                    mediaPath(RingtoneManager.getActualDefaultRingtoneUri(app, (int) kind[1])));
            dialog.findViewById(R.id.btn_yes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The call preview must stay hidden, so each kind shows only its own preview.
            assertEquals(View.GONE, detail.findViewById(R.id.container_fake_call).getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById((int) kind[4]).getVisibility());
            detail.findViewById((int) kind[4]).performClick();
        }
        // The phone ringtone default is still unset, so neither kind wrote into it.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void pickedContactGetsTheRingtone() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Inserts a contact into the contacts provider that the base class registers. Its URI is
        // later handed back as the picked contact.
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        Uri contact = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, name);
        DetailActivity detail = openDetail(5);
        Ringtone ringtone = DetailActivity.ringtones.get(5);
        detail.findViewById(R.id.icon_setting_contact).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);

        // The contact picker is started for a result. receiveResult delivers the inserted
        // contact's URI with RESULT_OK, as a user's choice would.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // Waits until the success dialog is started, so the contact is read only after the app has
        // reported success.
        success();
        // CUSTOM_RINGTONE holds a media URI string, and mediaPath follows it to the exported file,
        // which sits in the Ringtones folder.
        try (Cursor row = app.getContentResolver().query(contact, new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            row.moveToFirst();
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                    "AnimalRingtones/" + ringtone.getName() + ".mp3").getPath(), mediaPath(Uri.parse(row.getString(0))));
        }
        // Setting a contact's ringtone leaves the phone's default ringtone unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
