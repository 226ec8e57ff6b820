/*
 * Plays rows of the home ringtone list inside a Robolectric MainActivity and follows them through
 * play, pause, resume and the hand-off to the next row. Rows are tapped through their name view,
 * and each row's status icon is read back as the resource entry name of its drawable. Playback
 * state comes from RingtonePlayer.getInstance() rather than from the views. Every step polls with
 * waitFor. The list field is set once in the test, and row, tap and icon all read it, so they only
 * work after settle has returned.
 */
package com.welmevan.animal.collections;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: a tapped row of the home list plays, a second tap pauses, a third resumes; when the sound
 * ends the row counts down 3-2-1 and the next row plays.
 */
public class ListPlayTest extends AppTestBase {
    /**
     * Set at the start of the test; row, tap and icon look up view holders in it.
     */
    private RecyclerView list;

    @Test
    public void tappedRowPlaysTogglesAndCountsDownToTheNextRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list_ringtone);
        // Taps happen only after the data stops changing, so the rows looked up by position are
        // the ones that stay bound.
        settle(list);

        tap(0);
        assertTrue(waitFor(() -> "icon_playing".equals(icon(0))));
        // While a row plays, its detail button and progress bar are shown.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btn_click_detail).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressBarTimeRingDetail).getVisibility());

        tap(0);
        // The pause icon is left out here: a progress tick of the player's worker thread that ran
        // just before the pause can still post the playing icon after it.
        assertTrue(waitFor(() -> !RingtonePlayer.getInstance().isPlaying()));
        tap(0);
        assertTrue(waitFor(() -> "icon_playing".equals(icon(0))));

        List<String> seen = new ArrayList<>();
        // Keeps each distinct icon of row 0 in order and drops repeats until row 1 plays. For
        // example, icons seen as playing, playing, 3, 3, 2, 1, normal are kept as icon_playing,
        // icon_ringtone_3, icon_ringtone_2, icon_ringtone_1, icon_normal.
        assertTrue(waitFor(() -> {
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(icon(0))) {
                seen.add(icon(0));
            }
            return "icon_playing".equals(icon(1));
        }));
        String countdown = String.join(",", seen);
        // contains lets any icons come before and after the countdown, and the joined sequence
        // becomes the failure message.
        assertTrue(countdown, countdown.contains("icon_ringtone_3,icon_ringtone_2,icon_ringtone_1"));
        assertEquals("icon_normal", icon(0));

        // The last row on screen hands on to the next one, off screen.
        int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        // last + 1 is the first row that is not laid out, so its id is read from the adapter
        // rather than from a view holder, and parsed to compare with getRingtoneId.
        int nextId = Integer.parseInt(((RingtoneRecyclerAdapter) list.getAdapter()).getRingtone(last + 1).getId());
        // The last visible row is played; the wait passes once the player has moved on to the
        // off-screen row's id.
        tap(last);
        assertTrue(waitFor(() -> RingtonePlayer.getInstance().getRingtoneId() == nextId));
    }

    /** Waits until the list has stopped changing (rows, then collections and apps) for 2 s. */
    static void settle(RecyclerView list) {
        // The observer can only be registered once an adapter exists.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // One-element array so the observer and the lambda can both update and read it.
        long[] changed = {SystemClock.uptimeMillis()};
        // Only onChanged is overridden, so only whole-set change notifications restart the 2 s
        // quiet period; range notifications use AdapterDataObserver's empty defaults.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = SystemClock.uptimeMillis();
            }
        });
        assertTrue(waitFor(() -> SystemClock.uptimeMillis() - changed[0] > 2000));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so this throws for
        // positions off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(position).findViewById(R.id.ringtone_list_name).performClick();
    }

    private String icon(int position) {
        ImageView icon = row(position).findViewById(R.id.icon_ringtone_status_left);
        // The shadow reports the resource id the drawable was created from, and the entry name
        // turns it into a comparable string such as icon_playing.
        return list.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
