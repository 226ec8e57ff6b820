/*
 * Seeds two downloaded ringtones in preferences and adds twelve favourites through
 * RingtoneUtils.toggleFavorite. It then opens the Profile footer tab and checks that the downloads
 * list at once. The favourites tab first lists ten and then all twelve once the list is scrolled
 * to its last row. name returns null for positions that are not laid out, so the waitFor calls
 * keep polling until the row is bound.
 */
package com.welmevan.animal.collections;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J7: the Profile tab lists the downloaded ringtones as soon as it opens, and the favourites
 * when their tab is tapped, ten at a time: scrolling to the end shows the rest.
 */
public class ProfileTabTest extends AppTestBase {
    @Test
    public void downloadsShowAtOnceAndFavouritesPageOnScroll() {
        // Stored by an earlier session: two downloads (as DetailActivity keeps them) and twelve
        // favourites, the newest first.
        Set<String> downloads = new HashSet<>();
        // Stored as each Ringtone's toString form, with indexes 1 and 2 giving the order.
        downloads.add(Ringtone.newRingtone("1001", "Cat Meow", "cat-meow.mp3").file("/sdcard/Ringtones/Cat Meow.mp3").setIndex(1).toString());
        downloads.add(Ringtone.newRingtone("1002", "Dog Bark", "dog-bark.mp3").file("/sdcard/Ringtones/Dog Bark.mp3").setIndex(2).toString());
        PrefsManager.getInstance().putStringSet("cached_data_down", downloads);
        // Cleared after seeding so nothing already held in memory is used in place of the seeded
        // set.
        RingtoneUtils.clearCaches();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 1; i <= 12; i++) {
            // Ids 1001 to 1012, each toggled once so all twelve end up as favourites.
            RingtoneUtils.toggleFavorite(activity, Ringtone.newRingtone(String.valueOf(1000 + i), "Favourite " + i, "cat-meow.mp3").online(true));
        }

        activity.findViewById(R.id.footer_profile).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.list_data_user) != null));
        RecyclerView list = activity.findViewById(R.id.list_data_user);
        // Only the two seeded downloads are listed.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertEquals("Cat Meow", name(list, 0));
        assertEquals("Dog Bark", name(list, 1));

        activity.findViewById(R.id.favorite_user).performClick();
        // The first page holds 10 favourites, the newest (Favourite 12) first.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10));
        assertEquals("Favourite 12", name(list, 0));
        // Scrolling to position 9, the last row of the first page, loads the remaining two.
        list.scrollToPosition(9);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 12));
        list.scrollToPosition(11);
        // Newest first over twelve rows puts Favourite 1 at position 11.
        assertTrue(waitFor(() -> "Favourite 1".equals(name(list, 11))));
    }

    private static String name(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.ringtone_list_name)).getText().toString();
    }
}
