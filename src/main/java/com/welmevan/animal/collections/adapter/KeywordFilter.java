/*
 * Runs the suggestion search for typed text and hands the result to SuggestAdapter. Filter calls
 * performFiltering off the main thread and publishResults on it, and the two share state through
 * the adapter's keyword and items fields.
 */
package com.welmevan.animal.collections.adapter;

import android.widget.Filter;

import com.welmevan.animal.collections.model.Ringtone;

import java.util.List;

/**
 * Filter class to customize the suggestions while typing keywords.
 */
class KeywordFilter extends Filter {

    final SuggestAdapter owner;

    KeywordFilter(SuggestAdapter suggestAdapter) {
        this.owner = suggestAdapter;
    }


    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {

        FilterResults results = new FilterResults();
        // Text equal to the last searched keyword is not searched again and clears keyword
        // instead. So the same text searches on the first call, returns empty results on the
        // second, and searches again on the third.
        if (charSequence != null && charSequence.length() > 0 && !this.owner.keyword.equals(charSequence.toString())) {
            this.owner.keyword = charSequence.toString();
            List<Ringtone> ringtones = this.owner.searchRingtones(this.owner.keyword);
            results.values = ringtones;
            results.count = ringtones.size();
        }
        else {
            this.owner.keyword = "";
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // A zero count keeps the old items and only invalidates the list.
        if (filterResults != null && filterResults.count > 0) {
            this.owner.items = (List<Ringtone>) filterResults.values;
            this.owner.notifyDataSetChanged();
        } else {
            owner.notifyDataSetInvalidated();
        }
    }
}
