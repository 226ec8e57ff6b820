/*
 * Walks the app screen by screen under Robolectric, for up to twelve screens. Each intent is
 * resolved to an activity class, which is then built and set up. The main looper runs until the
 * visible texts stop changing, and then the texts are printed and a rendered PNG is saved. After
 * that, the next intent the app started is taken and the cycle repeats. The previous activity is
 * paused before the next one is created and stopped after it, or destroyed if it was finishing, in
 * the order a device uses.
 */
package com.welmevan.animal.collections;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app as a device would, with Robolectric as the host.
 * It does the host's part only: the stand-in server runs (AppTestBase), the manifest's
 * MainApplication is created, StartActivity is started from its LAUNCHER intent (or from a VIEW
 * intent with -Dlink=URI), then every activity the app starts is started in turn, with the app's
 * timers and background work run. On the first-run splash it taps the start button, as a user
 * would. Each screen's visible texts are printed and its picture written to target/screens/.
 *
 * mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=URI]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {
    /**
     * Lives under the working directory; launch deletes its old contents first, so only this run's
     * pictures remain.
     */
    private final File screens = new File(System.getProperty("user.dir"), "target/screens");
    /**
     * Counts the screens shown; it becomes each picture's two-digit file prefix.
     */
    private int screenCount;

    @Test
    public void launch() throws Exception {
        // Frames come as the clock moves, as on a device (the splash animates without end).
        ShadowChoreographer.setPaused(true);
        // mkdirs returns false when the folder already exists; the cleanup below runs either way.
        screens.mkdirs();
        File[] old = screens.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The empty default means a launcher start.
        String link = System.getProperty("link", "");
        Intent intent;
        if (link.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        Activity previous = null;
        ActivityController<? extends Activity> previousController = null;
        // Capping at 12 stops an app that keeps starting activities from looping forever; a null
        // intent ends the walk earlier.
        for (int n = 0; intent != null && n < 12; n++) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // An implicit intent with no match here belongs to another app, so it is only reported
            // and the walk moves on to the next intent the app started.
            if (intent.getComponent() == null && found.isEmpty()) {
                System.out.println("\n== the app opens outside itself: " + intent);
                intent = nextStarted(app);
                continue;
            }
            if (intent.getComponent() == null) {
                // When several activities match, the first resolved one is used.
                intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("\n== start " + intent);
            if (previousController != null) {
                // The previous activity is paused before the new one is created, matching the
                // device lifecycle order.
                previousController.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (previousController != null) {
                // The screen underneath goes to the background, or away when it finished itself.
                previousController.stop();
                // previous is set together with previousController, so it is non-null here.
                if (previous.isFinishing()) {
                    previousController.destroy();
                }
            }
            Activity activity = controller.get();
            // Settling first makes the printed texts and the picture reflect loaded content rather
            // than an empty layout.
            settle(activity);
            show(activity);
            View start = activity.findViewById(R.id.txt_start);
            // isShown requires every ancestor to be visible, so a hidden start button is not
            // tapped.
            if (start != null && start.isShown()) {
                System.out.println("-- tap the start button");
                start.performClick();
                // Any activity the tap started is picked up by the nextStarted call below.
                settle(activity);
            }
            previous = activity;
            previousController = controller;
            intent = nextStarted(app);
        }
    }

    private static Intent nextStarted(Application app) {
        // Takes the next recorded start intent, or null once none is left, which ends the loop.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs timers and background work until the screen's texts stay the same for 3 s (or waitFor gives up). */
    private static void settle(Activity activity) {
        // Single-element arrays let the lambda carry state from one poll to the next.
        final String[] last = {""};
        final int[] same = {0};
        waitFor(() -> {
            String now = String.join("|", texts(activity.getWindow().getDecorView()));
            // Counts consecutive identical readings; any change resets the count to 0.
            same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
            last[0] = now;
            return same[0] >= 30;
        });
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // For example, the third screen being MainActivity gives 03-MainActivity, so the files
        // sort in visiting order.
        String name = String.format("%02d-%s", ++screenCount, activity.getClass().getSimpleName());
        System.out.println("-- screen " + name + ":");
        for (String text : texts(decor)) {
            System.out.println("   " + text);
        }
        // An unlaid-out decor has zero size, and createBitmap rejects zero dimensions, so such
        // screens print their texts only.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // Frames as a device draws them (each at the frame's time, as ViewRootImpl.draw sets
            // it), so that running view animations reach their end.
            for (int frame = 0; frame < 30; frame++) {
                // Clears to transparent, so each frame starts blank instead of painting over the
                // last one.
                bitmap.eraseColor(0);
                ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                decor.draw(new Canvas(bitmap));
                // The clock moves 100 ms between frames, so 30 frames cover 3 s of animation, and
                // only the final frame is saved.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            File png = new File(screens, name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (picture: " + png + ")");
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view contributes nothing, and neither does its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Zero-width spaces are removed and the text is trimmed, and anything left empty is
            // dropped.
            String shown = text == null ? "" : text.toString().replace("\u200B", "").trim();
            if (!shown.isEmpty()) {
                // Newlines become spaces, so each text prints on one line and the join in settle
                // stays one line per screen.
                out.add(shown.replace('\n', ' '));
            }
        }
        // Depth-first in child index order, so a parent's text comes before its children's.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
