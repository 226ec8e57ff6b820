/*
 * Turns key events from the search box into searches. An editor action, Enter, or Delete on text
 * of at most one character runs a search and closes the suggestion drop-down. Other keys are
 * ignored.
 */
package com.welmevan.animal.collections;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;

class SearchKeyListener  implements ResultCallback<KeyEvent>  {
    final SearchActivity searchActivity;
    SearchKeyListener(SearchActivity searchActivity) {
      this.searchActivity = searchActivity;
    }
    
    @Override
    public void onResult(KeyedValue<KeyEvent> keyedValue) {
      KeyEvent keyEvent = keyedValue.getValue();
      int action = keyEvent.getAction();
      String text = keyedValue.getKey();
      int keyCode = keyEvent.getKeyCode();
      if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE || 
        action == EditorInfo.IME_ACTION_GO || keyCode == KeyEvent.KEYCODE_ENTER || (keyCode
        == KeyEvent.KEYCODE_DEL && text.length() <= 1)) {
        // Delete on text of one character or less searches with an empty query, as if the box had
        // been cleared.
        String query = keyCode == KeyEvent.KEYCODE_DEL ? "" : text;
        this.searchActivity.performSearch(query);
        this.searchActivity.edtSearch.dismissDropDown();
      } 
    }
  }
