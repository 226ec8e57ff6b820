/*
 * Handles taps in the keyword grid built by SearchFragment.showKeywords: it fills the host
 * activity's search box, then starts a search through the fragment's keywordListener.
 */
package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.adapter.KeywordAdapter;
import com.welmevan.animal.collections.model.Collection;

import java.util.List;

class KeywordClickListener implements KeywordAdapter.OnKeywordClickListener {
  final SearchFragment fragment;
  final List<String> keywords;

  KeywordClickListener(SearchFragment fragment, List<String> keywords) {
    this.fragment = fragment;
    this.keywords = keywords;
  }

  @Override
  public void onItemClick(int position) {
    // Positions 0 to 2 match the three fixed keys KeywordLoadTask puts first; the box shows a
    // matching collection's name as a hashtag, else the hashtag itself.
    final String[] listHashtags = new String[]{"#newringtone", "#topdown", "#downworldwide"};
    if (position < listHashtags.length) {
      Collection collection = fragment.findCollection(listHashtags[position]);
      if (collection == null) {
        fragment.getHostActivity().setSearchText(listHashtags[position]);
      } else {
        fragment.getHostActivity().setSearchText("#" + collection.getName());
      }
    } else {

      fragment.getHostActivity().setSearchText(keywords.get(position));
    }
    // The search runs on the list entry itself, not on the text put in the search box.
    fragment.keywordListener.onValue(keywords.get(position));
  }
}
