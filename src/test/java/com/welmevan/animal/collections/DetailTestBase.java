/*
 * Shared setup for tests that reach the detail screen. Before each test it registers providers for
 * the media store and contacts authorities. openDetail walks from the home list to DetailActivity
 * and keeps both screens in fields for subclasses. nextStarted and waitStarted take started
 * intents off the application's queue by class name and consume intents of other types on the way,
 * so callers must read screens in the order the app launched them. The text and image helpers read
 * what a view shows by its id.
 */
package com.welmevan.animal.collections;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens DetailActivity as a user does: the home list's row detail button, then the screen started
 * from the intent the list sent.
 */
public abstract class DetailTestBase extends AppTestBase {
    /**
     * Granted together by subclasses, and also passed as the permission list of a delivered
     * storage request result.
     */
    protected static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECEIVE_BOOT_COMPLETED"};
    protected MainActivity main;
    /**
     * Set by openDetail, so tests can drive lifecycle steps such as pause and resume on the same
     * detail screen.
     */
    protected ActivityController<DetailActivity> detailController;

    /** The device's media store and contacts, which the host does not provide. */
    @Before
    public void provideMediaStoreAndContacts() {
        // Both authorities use the same provider class, registered anew before each test.
        Robolectric.setupContentProvider(TableProviderStandIn.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(TableProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    /** The media store rows of a file. */
    protected static int mediaRows(String path) {
        // getContentUriForPath chooses the audio table for the path, and rows must match _data
        // exactly, so an unregistered file counts 0.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.getContentUriForPath(path), null, "_data=?", new String[]{path}, null)) {
            return rows.getCount();
        }
    }

    /**
     * position is an adapter position in the home list, and the test fails if that row is never
     * bound.
     */
    protected DetailActivity openDetail(int position) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        // The row may not be bound right after setup, so its view holder is waited for before its
        // detail button is tapped.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_click_detail).performClick();
        // Built from the intent the list really started, so any extras the list put into it reach
        // DetailActivity.
        detailController = Robolectric.buildActivity(DetailActivity.class, nextStarted(DetailActivity.class));
        return detailController.setup().get();
    }

    /** The next activity the app started of the given type (others started before it are passed over). */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each getNextStartedActivity call removes an intent from the queue, so skipped intents
        // are lost to later calls. Intents with no component are skipped as well, and the loop
        // returns null once the queue is empty.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** Waits for the app to start the given screen; screens started on the way are passed over. */
    protected static Intent waitStarted(Class<? extends Activity> type) {
        // A one-element array lets the lambda keep the intent it found, since locals captured by a
        // lambda must be effectively final.
        Intent[] found = {null};
        // Every poll consumes intents, so screens of other types started while waiting are
        // dropped.
        waitFor(() -> (found[0] = nextStarted(type)) != null);
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        // String.valueOf turns the shown CharSequence into a String. A view that is not a TextView
        // throws ClassCastException.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** The name of the drawable resource an image view shows. */
    protected static String image(Activity activity, int id) {
        return image(activity.getWindow().getDecorView(), id);
    }

    protected static String image(View parent, int id) {
        ImageView view = parent.findViewById(id);
        // The drawable's shadow records the resource id it was created from, which is turned back
        // into its entry name. This works only for drawables loaded from resources.
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
