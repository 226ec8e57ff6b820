/*
 * Handles a tap on a search suggestion. The chosen ringtone's name becomes the SuggestAdapter
 * keyword and the search text, then a search runs for that name. The adapter must be a
 * SuggestAdapter holding Ringtone items, or the casts fail.
 */
package com.welmevan.animal.collections;

import android.view.View;
import android.widget.AdapterView;

import com.welmevan.animal.collections.adapter.SuggestAdapter;
import com.welmevan.animal.collections.model.Ringtone;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity searchActivity;

    SearchItemClickListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        Ringtone ringtone = (Ringtone) parent.getItemAtPosition(position);
        ((SuggestAdapter) parent.getAdapter()).setKeyword(ringtone.getName());
        this.searchActivity.edtSearch.setText(ringtone.getName());
        // Only names starting with "#" keep the tapped ringtone selected; any other name clears
        // the selection before the search.
        if (ringtone.getName().startsWith("#")) {
            this.searchActivity.setSelectedRingtone(ringtone);
        } else {
            this.searchActivity.setSelectedRingtone(null);
        }
        this.searchActivity.performSearch(ringtone.getName());
    }
}
