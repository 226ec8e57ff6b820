/*
 * Exercises a ringtone's detail screen, opened from a home row through the shared base class, for
 * three actions: favouriting, downloading and deleting a download. The results are then checked
 * where they surface elsewhere: the home row icon, the Profile tab lists, the saved file, the
 * media rows, the server's reports and the shared preferences. The profile helper switches
 * MainActivity's footer and tab and reads the rows currently laid out. A detail screen must be
 * destroyed before main is checked again, so the main screen shows the change.
 */
package com.welmevan.animal.collections;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.dialogs.DialogConfirmDownload;
import com.welmevan.animal.collections.dialogs.DialogDownloadRingSuccess;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10 favourite, J11 download and J14 delete, from the detail screen opened from a home row.
 */
public class DetailActionsTest extends DetailTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Names shown by the Profile tab's list (downloads or favourites). */
    private List<String> profile(int tab) {
        main.findViewById(R.id.footer_profile).performClick();
        // Idling after each click lets the tab change and the list load complete before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.list_data_user);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.ringtone_list_name));
        }
        return names;
    }

    @Test
    public void favouriteIsStoredShownAndListedInProfile() {
        DetailActivity detail = openDetail(0);
        Ringtone ringtone = DetailActivity.ringtones.get(0);
        // The icon's name tells the state: icon_favorite_detail when not a favourite,
        // icon_favorite_active when it is.
        assertEquals("icon_favorite_detail", image(detail, R.id.icon_favorite));

        detail.findViewById(R.id.icon_favorite).performClick();
        assertEquals("icon_favorite_active", image(detail, R.id.icon_favorite));
        assertEquals(app.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
        assertTrue(RingtoneUtils.checkFavorite(app, ringtone));
        // The text label toggles the same state as the icon, so the second toggle removes the
        // favourite again.
        detail.findViewById(R.id.text_favorite).performClick();
        assertEquals("icon_favorite_detail", image(detail, R.id.icon_favorite));
        assertEquals(app.getString(R.string.unfavorite_success), ShadowToast.getTextOfLatestToast());
        assertFalse(RingtoneUtils.checkFavorite(app, ringtone));
        // A third toggle leaves the ringtone favourited for the home row and Profile checks below.
        detail.findViewById(R.id.icon_favorite).performClick();

        // Destroying the detail screen and idling returns control to main, whose first row then
        // shows the favourited status icon.
        detailController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView home = main.findViewById(R.id.list_ringtone);
        assertEquals("img_favorited_status", image(home.findViewHolderForAdapterPosition(0).itemView, R.id.img_favorite));
        assertEquals(Collections.singletonList(ringtone.getName()), profile(R.id.favorite_user));
    }

    @Test
    public void downloadAsksForStorageThenSavesListsReportsAndConfirms() throws Exception {
        DetailActivity detail = openDetail(1);
        Ringtone ringtone = DetailActivity.ringtones.get(1);
        detail.findViewById(R.id.icon_set_download).performClick();
        DialogConfirmDownload confirm = Robolectric.buildActivity(DialogConfirmDownload.class, nextStarted(DialogConfirmDownload.class)).setup().get();
        confirm.findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes in the confirm dialog leads to a storage permission request with code 111, not to a
        // download.
        assertEquals(111, shadowOf(detail).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        // One grant result per requested permission, with 0 meaning granted; passing code 111
        // resumes the download that request held up.
        detail.onRequestPermissionsResult(111, STORAGE, new int[]{0, 0, 0});
        Intent success = waitStarted(DialogDownloadRingSuccess.class);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AnimalRingtones/" + ringtone.getName() + ".mp3");
        // The saved file must match the server's mp3 byte for byte. It goes under Downloads, in
        // AnimalRingtones, named after the ringtone.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/mp3", ringtone.getUrl())), Files.readAllBytes(file.toPath()));
        assertEquals(1, mediaRows(file.getPath()));
        // Polled because the download report reaches the server from background work; it must
        // carry kind download, the ringtone's id and type down.
        assertTrue(waitFor(() -> server.reports().stream().anyMatch(r -> "download".equals(r.get("kind"))
                && ringtone.getId().equals(r.get("id")) && "down".equals(r.get("type")))));
        // The preference set of downloaded entries holds exactly this one ringtone.
        assertEquals(1, app.getSharedPreferences("ringtonecollections_pref", 0).getStringSet("cached_data_down", null).size());

        // "Yes" on the success dialog closes the screen (after the stand-in's "no ad").
        DialogDownloadRingSuccess dialog = Robolectric.buildActivity(DialogDownloadRingSuccess.class, success).setup().get();
        assertEquals(app.getString(R.string.msg_down_ringtone_success), text(dialog, R.id.second_message));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(waitFor(detail::isFinishing));
        detailController.pause().stop().destroy();
        assertEquals(Collections.singletonList(ringtone.getName()), profile(R.id.download_user));
    }

    @Test
    public void deletingADownloadRemovesFileMediaRowAndProfileEntry() {
        // With storage already granted, the download button goes straight to the success dialog,
        // with no confirm step.
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity online = openDetail(2);
        online.findViewById(R.id.icon_set_download).performClick();
        assertTrue(waitFor(() -> nextStarted(DialogDownloadRingSuccess.class) != null));
        detailController.pause().stop().destroy();

        // Opened again from its row, the ringtone is a download: delete instead of download.
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        // Row 2 is the ringtone just downloaded; its detail button opens DetailActivity with the
        // saved file path attached.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_click_detail).performClick();
        detailController = Robolectric.buildActivity(DetailActivity.class, nextStarted(DetailActivity.class));
        DetailActivity detail = detailController.setup().get();
        // The path comes from the opened ringtone itself, so the checks below cover the exact file
        // the delete removes.
        String path = detail.currentRingtone.getFile();
        assertTrue(new File(path).exists());
        assertEquals(1, mediaRows(path));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_delete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.icon_set_download).getVisibility());

        detail.findViewById(R.id.icon_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button only posts its work; idling runs the delete before the file, media
        // row and toast are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(path).exists());
        assertEquals(0, mediaRows(path));
        assertEquals(app.getString(R.string.delete_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The download list in Profile is empty again, so the delete also clears the stored
        // download entry.
        assertTrue(profile(R.id.download_user).isEmpty());
    }
}
