/*
 * First checks that the home screen shows no update dialog under the start-up config. Then it
 * applies a config asking for version 3, required, straight through MainApplication, and the home
 * screen must show a dialog whose yes button opens the store page of the package named in Remote
 * Config. The update state lives in static RingtoneUtils fields and a Remote Config default, so
 * the @After puts all four back.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.network.RingtoneUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the update dialog the home screen shows when the config's latestVersion asks for it. */
public class UpdateDialogTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheUpdate() {
        // The update state is static: later tests start from the stand-in server's config again.
        RingtoneUtils.latestVersionCode = 1;
        RingtoneUtils.updateRequired = false;
        RingtoneUtils.updateDialogShown = false;
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("update_pkg_name_key", ""));
    }

    @Test
    public void requiredUpdateOpensTheStorePageOfTheNamedPackage() {
        // The app's start-up config (the stand-in server's "1_optional") is applied before the
        // config read below; that one asks for version 3, required.
        String iid = RingtoneUtils.getInstallationId(app);
        // The defaultinfo request carrying this installation's id must have reached the server
        // before the home screen is built.
        assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/defaultinfo?") && r.contains(iid))));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Six seconds of main-looper time give the home screen room to show a dialog; none may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowDialog.getLatestDialog());
        home.pause().stop().destroy();

        // Replacing "1_optional" with "3_required" changes only the version entry, and the assert
        // proves that the entry was there to replace.
        String config = HttpLoader.fetchText(ApiConfig.extraHost, false).replace("\"1_optional\"", "\"3_required\"");
        assertTrue(config.contains("3_required"));
        MainApplication.applyCommonInfo((MainApplication) app, MainApplication.parseCommonInfo(config), null);
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("update_pkg_name_key", "com.example.animals.hd"));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // A required update must hide the no button.
        assertEquals(View.GONE, update.findViewById(R.id.btn_no).getVisibility());
        // Earlier started activities are cleared, so the next one read is the Intent the yes
        // button starts.
        shadowOf(app).clearNextStartedActivities();
        update.findViewById(R.id.btn_yes).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.animals.hd"), shadowOf(app).getNextStartedActivity().getData());
    }
}
