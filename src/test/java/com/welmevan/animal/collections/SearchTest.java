/*
 * Opens SearchActivity from MainActivity's search button and checks the keyword grid, the
 * suggestion drop-down of the RingAutoCompleteTextView, the results list and its next page, and
 * the toasts. openSearch fills the four fields that every test and helper reads, so it must run
 * first. Results arrive asynchronously, so each check polls with waitFor instead of asserting at
 * once. Grid and results list take turns on screen, so tapKeyword goes back to the grid with back
 * before tapping a key.
 */
package com.welmevan.animal.collections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.ui.RingAutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: Search, opened from the main screen's search button: the keyword grid, suggestions while
 * typing, results with the next page on scroll, the three fixed keys, a #collection, and the
 * "empty result" and offline toasts.
 */
public class SearchTest extends AppTestBase {
    /**
     * These are set by openSearch and stay null until it runs.
     */
    private SearchActivity search;
    private RecyclerView grid;
    private RingAutoCompleteTextView box;
    private ListView results;

    @Test
    public void keywordGridSuggestionsAndResultsPagedOnScroll() throws Exception {
        openSearch();
        // The fixed keys must be the first three grid children, in this order.
        assertEquals("[#Top new, #Top downloads, #Top worldwide]", keywords().subList(0, 3).toString());

        // Two typed letters must already offer a matching ringtone name in the drop-down.
        assertTrue(suggest("ca", false).contains("Cat Meow"));

        box.setText("animal");
        search.findViewById(R.id.img_search).performClick();
        // The first page holds 40 rows. Selecting row 39, the last one, must bring the next page
        // and raise the total to 45.
        assertTrue(waitFor(() -> results.getCount() == 40));
        // While results show, the keyword grid is gone from the layout.
        assertEquals(View.GONE, grid.getVisibility());
        results.setSelection(39);
        assertTrue(waitFor(() -> results.getCount() == 45));
        // The appended page keeps the scrolled position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A first visible position above 0 shows that the list did not jump back to the top when
        // the rows were appended.
        assertTrue(results.getFirstVisiblePosition() > 0);
    }

    @Test
    public void fixedKeysCollectionAndToasts() throws Exception {
        openSearch();
        // Top new is newest first; top downloads are the country's (US) ringtones by downloads;
        // worldwide holds every country's.
        tapKeyword(0);
        assertTrue(waitFor(() -> results.getCount() > 0 && "Wolf Howl".equals(firstResult())));
        tapKeyword(1);
        // Top downloads gives 41 rows led by Bird Chirp; worldwide then gives 45 rows.
        assertTrue(waitFor(() -> results.getCount() == 41 && "Bird Chirp".equals(firstResult())));
        tapKeyword(2);
        assertTrue(waitFor(() -> results.getCount() == 45));

        // "#fa" suggests only the #Farm collection. Picking it runs the collection search, whose 8
        // rows start with Rooster Crow.
        assertEquals(List.of("#Farm"), suggest("#fa", true));
        assertTrue(waitFor(() -> "Rooster Crow".equals(firstResult()) && results.getCount() == 8));

        box.setText("zebrafish");
        search.findViewById(R.id.img_search).performClick();
        // A query that matches nothing must show the empty-result toast.
        assertTrue(waitFor(() -> "No ringtones found.".equals(ShadowToast.getTextOfLatestToast())));

        box.setText("animal");
        search.findViewById(R.id.img_search).performClick();
        assertTrue(waitFor(() -> results.getCount() == 40));
        // Clearing the active network info takes the device offline. The next-page request at row
        // 39 must then show the offline toast and leave the 40 rows unchanged.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        results.setSelection(39);
        assertTrue(waitFor(() -> "No internet connection. Please connect and try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(40, results.getCount());
        // A new query offline says so too.
        ShadowToast.reset();
        box.setText("yak");
        search.findViewById(R.id.img_search).performClick();
        assertTrue(waitFor(() -> "No internet connection. Please connect and try again.".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Builds MainActivity, taps its search button, builds SearchActivity from the Intent that was
     * started, then looks up the grid, box and results list.
     */
    private void openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_search_top).performClick();
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ShadowViewRootImpl) Shadow.extract(search.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        grid = search.findViewById(R.id.list_keyword);
        box = search.findViewById(R.id.edt_search);
        results = search.findViewById(R.id.listsearch_ringtone);
        box.requestFocus();
        // Set-up is complete only once the grid shows more children than the three fixed keys.
        assertTrue(waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 3));
    }

    /**
     * Types into the box and returns the rows of the suggestion drop-down; with pick, chooses the
     * first. The window is shown meanwhile (the drop-down needs it), as the window manager shows
     * the top window; it is hidden again after, as Robolectric then draws every frame.
     */
    private List<String> suggest(String text, boolean pick) throws Exception {
        Object root = search.getWindow().getDecorView().getViewRootImpl();
        // ViewRootImpl is hidden API, so its public dispatchAppVisibility is found and called by
        // reflection.
        Method visibility = root.getClass().getMethod("dispatchAppVisibility", boolean.class);
        visibility.invoke(root, true);
        try {
            box.setText(text);
            assertTrue(waitFor(() -> box.isPopupShowing()));
            List<String> rows = new ArrayList<>();
            // Rows are read by asking the adapter for each view, not from the popup's list, so
            // every suggestion counts whether it is drawn or not.
            for (int i = 0; i < box.getAdapter().getCount(); i++) {
                View row = box.getAdapter().getView(i, null, null);
                rows.add(((TextView) row.findViewById(R.id.text_display)).getText().toString());
            }
            // Selecting row 0 and then calling performCompletion acts like tapping the first
            // suggestion.
            if (pick) {
                box.setListSelection(0);
                box.performCompletion();
            }
            return rows;
        } finally {
            // The finally block hides the window even when an assertion fails, so later steps
            // never run with it shown.
            visibility.invoke(root, false);
        }
    }

    /** Taps a key of the grid, going back to the grid first when results show. */
    private void tapKeyword(int position) {
        if (grid.getVisibility() != View.VISIBLE) {
            search.onBackPressed();
            assertTrue(waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 3));
        }
        // findViewHolderForAdapterPosition gives null for a position that is not laid out; keys 0
        // to 2 are always among the first children.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_keyword).performClick();
    }

    /**
     * Only the laid-out children are read, not the whole adapter, which is enough for the first
     * three keys.
     */
    private List<String> keywords() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.name_item)).getText().toString());
        }
        return texts;
    }

    /**
     * The result is null while the list is hidden or empty, so a waitFor that compares against a
     * name stays false until rows show.
     */
    private String firstResult() {
        return results.getVisibility() == View.VISIBLE && results.getChildCount() > 0
                ? ((TextView) results.getChildAt(0).findViewById(R.id.ringtone_list_name)).getText().toString() : null;
    }
}
