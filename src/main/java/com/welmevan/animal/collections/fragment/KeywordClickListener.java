package com.welmevan.animal.collections.fragment;

import com.welmevan.animal.collections.adapter.KeywordAdapter;
import com.welmevan.animal.collections.model.Collection;

import java.util.List;

class KeywordClickListener implements KeywordAdapter.OnKeywordClickListener {
  final SearchFragment fragment;
  final List keywords;

  KeywordClickListener(SearchFragment fragment, List keywords) {
    this.fragment = fragment;
    this.keywords = keywords;
  }

  @Override
  public void onItemClick(int position) {
    final String[] AIMeme = new String[]{"#newringtone", "#topdown", "#downworldwide"};
    if (position < AIMeme.length) {
      Collection collection = fragment.findCollection(AIMeme[position]);
      if (collection == null) {
        fragment.getHostActivity().setSearchText(AIMeme[position]);
      } else {
        fragment.getHostActivity().setSearchText("#" + collection.getName());
      }
    } else {

      fragment.getHostActivity().setSearchText((String) keywords.get(position));
    }
    fragment.keywordListener.onValue((String) keywords.get(position));
  }
}
