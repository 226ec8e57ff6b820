/*
 * Shows keyword rows in a RecyclerView and reports which row was tapped. onCreateViewHolder
 * inflates item_search_row, and the view holder finds its text and clickable layout.
 * onBindViewHolder fills the text and attaches a new ItemClickListener that carries the row's
 * position. Bind failures go to RingtoneUtils.logError instead of propagating.
 */
package com.welmevan.animal.collections.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for keyword
 */
public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {

    private List<String> keywords = new ArrayList<>();
    /**
     * Package-visible so ItemClickListener can read it; while null, taps are ignored.
     */
    OnKeywordClickListener itemClickListener;

    /**
     * Constructor to intialize data.
     */
    public KeywordAdapter(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    @Override
    public void onBindViewHolder (KeywordViewHolder keywordViewHolder, int i) {
        try {
            // Rows 0, 1 and 2 always show fixed '#'-prefixed labels from string resources, so
            // keywords at those indexes are never shown. For example, with five keywords the rows
            // read the three labels, then keywords.get(3) and keywords.get(4). With fewer than
            // three keywords only that many labels appear, since getItemCount is the list size.
            if (i == 0) {
                keywordViewHolder.nameText.setText("#"+keywordViewHolder.nameText.getContext().getString(R.string.top_new));
            } else if (i==1) {
                keywordViewHolder.nameText.setText("#"+keywordViewHolder.nameText.getContext().getString(R.string.top_downloads));
            } else if (i==2) {
                keywordViewHolder.nameText.setText("#"+keywordViewHolder.nameText.getContext().getString(R.string.top_downloads_global));
            } else {
                keywordViewHolder.nameText.setText(keywords.get(i));
            }
            keywordViewHolder.keywordLayout.setOnClickListener(new ItemClickListener(this, i));
		} catch (Exception ex) {
			RingtoneUtils.logError(ex);
        }
    }

    /**
     * Set keyword item click list
     * @param listener
     */
    public void setItemClickListener (OnKeywordClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder (ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_row, viewGroup, false);
        return new KeywordViewHolder(v);
    }

    public interface OnKeywordClickListener {
        void onItemClick(int position);
    }

    /**
     * Class to define ViewHolder for keyword
     */
    public class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private View keywordLayout;

        private KeywordViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.name_item);
            this.keywordLayout = itemView.findViewById(R.id.layout_keyword);
        }
    }
}
