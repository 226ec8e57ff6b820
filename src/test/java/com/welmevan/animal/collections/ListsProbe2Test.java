package com.welmevan.animal.collections;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.welmevan.animal.collections.ui.RingAutoCompleteTextView;

import static org.robolectric.Shadows.shadowOf;

public class ListsProbe2Test extends AppTestBase {
    @Test
    public void probe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_search_top).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        System.out.println("started " + started);
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, started).setup();
        SearchActivity a = c.get();
        try { Object vri = a.getWindow().getDecorView().getViewRootImpl(); vri.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(vri, true); } catch (Exception e) { e.printStackTrace(); }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("WV main " + main.findViewById(R.id.name_title).getWindowVisibility() + " search " + a.findViewById(R.id.edt_search).getWindowVisibility());
        RecyclerView grid = a.findViewById(R.id.list_keyword);
        System.out.println("grid " + waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0));
        for (int i = 0; i < grid.getChildCount(); i++) System.out.println("kw " + ((TextView) grid.getChildAt(i).findViewById(R.id.name_item)).getText());
        RingAutoCompleteTextView edt = a.findViewById(R.id.edt_search);
        System.out.println("focus " + edt.hasFocus() + " wf " + edt.hasWindowFocus());
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edt.requestFocus();
        System.out.println("focus " + edt.hasFocus() + " wf " + edt.hasWindowFocus());
        edt.setText("ca");
        System.out.println("sugg " + waitFor(() -> edt.getAdapter().getCount() > 0));
        for (int i = 0; i < edt.getAdapter().getCount(); i++) System.out.println("s " + ((com.welmevan.animal.collections.model.Ringtone) edt.getAdapter().getItem(i)).getName());
        System.out.println("popup " + edt.isPopupShowing() + " enough " + edt.enoughToFilter() + " focus " + edt.hasFocus() + " wf " + edt.hasWindowFocus() + " att " + edt.isAttachedToWindow() + " wv " + edt.getWindowVisibility());

        System.out.println("popup2 " + edt.isPopupShowing());
        try { java.lang.reflect.Field f = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup"); f.setAccessible(true);
          android.widget.ListPopupWindow p = (android.widget.ListPopupWindow) f.get(edt); android.widget.ListView dl = p.getListView();
          System.out.println("dl " + (dl == null ? null : dl.getChildCount()));
          for (int i = 0; dl != null && i < dl.getChildCount(); i++) System.out.println("d " + ((TextView) dl.getChildAt(i).findViewById(R.id.text_display)).getText());
        } catch (Exception e) { e.printStackTrace(); }
        edt.setText("animal");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lv = a.findViewById(R.id.listsearch_ringtone);
        System.out.println("res " + waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        System.out.println("count " + lv.getAdapter().getCount() + " vis " + lv.getVisibility() + " children " + lv.getChildCount() + " grid " + grid.getVisibility());
        lv.setSelection(lv.getCount() - 1);
        System.out.println("more " + waitFor(() -> lv.getAdapter().getCount() > 40));
        System.out.println("count " + lv.getAdapter().getCount() + " vis " + lv.getVisibility() + " children " + lv.getChildCount() + " first " + lv.getFirstVisiblePosition());
        lv.setSelection(lv.getCount() - 1);
        System.out.println("more " + waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println(server.requests());
    }
}
