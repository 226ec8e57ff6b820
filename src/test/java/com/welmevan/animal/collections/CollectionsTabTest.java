/*
 * Drives the Collections tab of MainActivity through its footer button and reads what the shared
 * RecyclerView shows. It taps the second collection, checks the ringtone rows and the title, then
 * presses back. The texts helper reads only rows that are currently laid out, so every check of
 * the list waits through waitFor until the asynchronous loads have filled it. The same list view
 * holds the collection rows first, then the ringtone rows, then the collection rows again.
 */
package com.welmevan.animal.collections;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J5: the Collections tab lists every collection; a tapped collection shows its ringtones under
 * its name; back returns to the overview.
 */
public class CollectionsTabTest extends AppTestBase {
    private MainActivity activity;

    @Test
    public void tappedCollectionShowsItsRingtonesAndBackReturns() {
        // setup() runs the activity through create, start and resume, so the footer view exists
        // before the click.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.footer_collection).performClick();
        // Waiting for exactly six rows avoids reading a list that is only partly bound.
        assertTrue(waitFor(() -> texts(R.id.name_collection).size() == 6));
        assertEquals("[Pets, Farm, Wild, Birds, Night, Bugs]", texts(R.id.name_collection).toString());
        assertEquals("Collections", title());

        // Adapter position 1 is Farm in the order just checked. The click goes to the item's inner
        // layout, which is the view that receives the tap.
        list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_collection_item).performClick();
        assertTrue(waitFor(() -> !texts(R.id.ringtone_list_name).isEmpty()));
        assertEquals("Rooster Crow", texts(R.id.ringtone_list_name).get(0));
        assertEquals("Farm", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_back).getVisibility());

        activity.onBackPressed();
        // Both checks are needed: the ringtone rows must be gone and the six collection rows must
        // be back before the title is compared.
        assertTrue(waitFor(() -> texts(R.id.ringtone_list_name).isEmpty() && texts(R.id.name_collection).size() == 6));
        assertEquals("Collections", title());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list_ringtone);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.name_title)).getText().toString();
    }

    /** The texts of the given view in the list's laid-out rows, top to bottom. */
    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list();
        // The null check lets a poll run before the list is inflated; it then yields an empty
        // list, not an exception.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
