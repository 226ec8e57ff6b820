/*
 * Robolectric tests that build real activities after the app's start-up wait and check how ad
 * placements behave when no ad ever loads. On the detail and policy screens the banner container
 * must end up not visible. The detail exit must still finish the activity when an interstitial
 * already counts as shown. Native-ad rows in the main list must collapse. Each test sets its
 * PrefsManager flags before building the activity, so the screen reads them during setup.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.ads.InterstitialAdManager;
import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: ads through the stand-ins, which never have an ad. */
public class AdsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startedUp() {
        waitForStartUp();
    }

    @Test
    public void bannerHidesAndTheDetailExitGoesOnWithoutAnInterstitial() throws Exception {
        PrefsManager.getInstance().put("supportInter", true).clear();
        // The ringtone travels as JSON text under KeyRingtone, with its list position under
        // KeyPositionRingtone.
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("KeyRingtone", "{\"id\":\"1001\",\"name\":\"Cat Meow\",\"url\":\"cat-meow.mp3\"}")
                .putExtra("KeyPositionRingtone", 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        View banner = detail.findViewById(R.id.layout_ad);
        // waitFor returns false if it gives up, so the assert fails when the banner is still
        // visible at that point.
        assertTrue(waitFor(() -> banner.getVisibility() != View.VISIBLE));

        // As after an ad that an earlier exit showed, which the stand-ins cannot show.
        Field adShown = InterstitialAdManager.class.getDeclaredField("adShown");
        adShown.setAccessible(true);
        adShown.setBoolean(InterstitialAdManager.getInstance(), true);
        detail.findViewById(R.id.back_detail).performClick();
        // The click must not finish the activity at once; the finish has to come later, which the
        // next wait observes.
        assertFalse(detail.isFinishing());
        assertTrue(waitFor(detail::isFinishing));
    }

    /** The "random" style starts with a different source on each screen; the banner hides either way. */
    @Test
    public void bannerHidesWhicheverSourceTheRandomStyleStartsWith() {
        PrefsManager.getInstance().put("STYLE_ADS", "random").clear();
        // Two screens in a row, so each starting source of the random style is exercised once.
        for (int screen = 0; screen < 2; screen++) {
            PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class,
                    new Intent(app, PolicyActivity.class).putExtra("key_policy", "key_faq")).setup().get();
            assertTrue(waitFor(() -> policy.findViewById(R.id.layout_ad).getVisibility() != View.VISIBLE));
        }
    }

    @Test
    public void nativeAdRowsStayEmpty() {
        PrefsManager.getInstance().put("supportNative", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        // More than 11 items guarantees that position 10 exists; scrolling to 12 brings row 10
        // into the laid-out range.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 11));
        list.scrollToPosition(12);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(10) instanceof RingtoneRecyclerAdapter.NativeAdViewHolder));
        View adRow = list.findViewHolderForAdapterPosition(10).itemView;
        // Runs any queued main-thread work, such as a load result, before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // GONE rather than INVISIBLE, so the empty row takes no space in the list.
        assertEquals(View.GONE, adRow.getVisibility());
    }
}
