/*
 * Checks the home list after the server config has been applied. MainActivity is built with an
 * explicit intent, and the test checks the first row's text and the tag request. It then scrolls
 * to the end of the list to find the collection and app rows. rowTexts gathers the text of every
 * TextView in the list's current children, so only rows that are laid out are counted.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J3: the Home tab lists the server's "animalringtone" ringtones, then the collections and the
 * more-apps rows.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void homeListsAnimalRingtonesThenCollectionsAndApps() {
        // As after the splash: the config from the server is applied first.
        assertTrue(waitFor(() -> PrefsManager.getInstance().getBoolean("getfulldata")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        // The first row's text is read only once at least one row is laid out.
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        assertEquals("Bird Chirp", rowTexts(list).get(0));
        // The request log is searched for the tag query, ending in & so that only the exact tag
        // value matches.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("bucket?by=tag&value=animalringtone&")));

        // The collections and the apps follow the 45 ringtones of the tag.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() >= 45 + 6 + 3));
        // Scrolling to the last item lays out the tail rows. The wait for one known title is not
        // asserted, because containsAll below prints the shown texts if any title is missing.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> rowTexts(list).contains("Bugs"));
        List<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Night", "Bugs", "Bird Songs", "Farm Alarm", "Jungle Sounds")));
    }

    private static List<String> rowTexts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Walks nested groups depth-first in child order, so the texts of each row keep their
        // layout order.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(rowTexts((ViewGroup) child));
            }
        }
        return texts;
    }
}
