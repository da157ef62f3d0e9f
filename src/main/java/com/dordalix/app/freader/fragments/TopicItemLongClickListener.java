/*
 * Reads the URL and title back from the row's title view, where InteractiveEntryAdapter stores the
 * link as the content description. It stores both on the fragment and starts the contextual action
 * mode. Any open action mode is finished first, so only one is active. Returning true consumes the
 * press, so no normal click follows.
 */
package com.dordalix.app.freader.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordalix.app.freader.R;

/**
 * Long-press on a row: that article becomes the target of the contextual actions (CabCallback).
 */
final class TopicItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private InteractiveFragment fragment;

    TopicItemLongClickListener(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextView title = (TextView) view.findViewById(R.id.topic_title);
        fragment.articleUrl = title.getContentDescription().toString();
        fragment.articleTitle = title.getText().toString();
        fragment.articleImage = null;
        if (InteractiveFragment.actionMode != null) {
            InteractiveFragment.actionMode.finish();
        }
        fragment.listView.setItemChecked(position, true);
        fragment.getActivity().startActionMode(fragment.cabCallback);
        return true;
    }
}
