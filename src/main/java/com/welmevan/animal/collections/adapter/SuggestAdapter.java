/*
 * Supplies search suggestions to a dropdown. getFilter creates a KeywordFilter that calls
 * searchRingtones with the typed text, stores the text in keyword and replaces items with the
 * result; getCount, getItem and getView then read items. Plain text goes to
 * RingtoneRepository.getSuggestions. Text starting with '#' is matched against collection names,
 * and each match is wrapped as a Ringtone so one list type serves both.
 */
package com.welmevan.animal.collections.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for suggenstions of search dialog.
 */
public class SuggestAdapter extends BaseAdapter implements Filterable {

    List<Ringtone> items = new ArrayList<>();
    /**
     * Last searched text; KeywordFilter skips a search when the new text equals it.
     */
    String keyword = "";
    private Context context;

    /**
     * Finds ringtone suggestions, or collections when the keyword starts with "#".
     * @param keyword
     * @return New List
     */
    @SuppressLint("DefaultLocale")
    final List<Ringtone> searchRingtones(String keyword) {
        List<Ringtone> retValues = new ArrayList<>();
		try {
            if (!RingtoneUtils.isBlank(keyword)) {
                if (!keyword.startsWith("#")) {
                    retValues = RingtoneRepository.getSuggestions(keyword, 5);
                } else {
                    //Search on collection name
                    List<Collection> collections = RingtoneRepository.getCollections();
                    // A lone '#' lists every collection; for example, three collections give three
                    // entries, each named '#' plus the collection name.
                    if (keyword.length() <= 1) {
                        for (Collection collection : collections) {
                            retValues.add(Ringtone.newRingtone(collection.getId(), "#"+collection.getName(), collection.getHashtag()));
                        }
                    } else {
                        // Reassigns only the parameter, not the keyword field. '#Ca' becomes 'ca'
                        // and matches names such as 'Cats' by case-insensitive prefix.
                        keyword = keyword.substring(1).toLowerCase();
                        for (Collection collection : collections) {
                            if (collection.getName().toLowerCase().startsWith(keyword)) {
                                retValues.add(Ringtone.newRingtone(collection.getId(), "#"+collection.getName(), collection.getHashtag()));
                            }
                        }
                    }
                }
            }
		} catch (Exception ex) {
			// An exception returns the matches collected before it, or an empty list.
			RingtoneUtils.logError(ex);
		}
		return  retValues;
    }

    /**
     * Constructor to intialize
     * @param context
     */
    public SuggestAdapter(Context context) {
        this.context = context;
    }

    /**
     * Lets a caller reset the last keyword so that identical text is searched again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call; all of its state lives in this adapter.
        return new KeywordFilter(this);
    }

    @Override
    public Ringtone getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused; if the inflater service is null, view stays null and null is
        // returned.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.dropdown_item_line, viewGroup, false);
            }
        }
        TextView textView = null;
        if (view != null) {
            textView = view.findViewById(R.id.text_display);
        }
        if (textView != null) {
            textView.setText(getItem(i).getName());
        }
        return view;
    }
}
