/*
 * Array adapter for the navigation drawer's topic list. It draws each string into the platform's
 * single-line activated list row, using a light text colour. When the app font setting is on, the
 * name gets the app's regular font and a size of 15 dip through spans; otherwise it is set as
 * plain text.
 */
package com.dordalix.app.freader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.FontSpan;

import java.util.List;

final class TopicListAdapter extends ArrayAdapter<String> {

    private TopicNavigationDrawerFragment fragment;
    List<String> items;

    public TopicListAdapter(TopicNavigationDrawerFragment fragment, Context context, List<String> items){
        super(context, 0, items);
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Walks down the ContextWrapper chain through base contexts until it reaches an Activity,
     * returning null if the chain ends without one.
     */
    private Activity findActivity(Context context) {
        return context instanceof Activity ? (Activity) context
                : context instanceof ContextWrapper ?
                findActivity(((ContextWrapper) context).getBaseContext()) : null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The adapter's context may be wrapped, so the activity is looked up to get its layout
        // inflater.
        Activity activity = findActivity(getContext());
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // Rows are inflated only when no recycled view is given; a recycled row keeps its layout
        // and only has its text and colour reset.
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_activated_1,
                    null);
        }

        View textView = convertView.findViewById(android.R.id.text1);
        //check to see if the child View is
        //a TextView (if it isn't, you can't set the text)
        if (textView instanceof TextView) {
            ((TextView) textView).setTextColor(0xfff3f3f3);
            //set the text
            if (AppSettings.useAppFont) {
                SpannableString styledName = new SpannableString(items.get(position));
                styledName.setSpan(new FontSpan(fragment.getActivity(), AppSettings.fontRegular), 0, styledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The true flag makes 15 a dip value, so the size scales with screen density.
                styledName.setSpan(new AbsoluteSizeSpan(15, true), 0, styledName.length(),0);
                ((TextView) textView).setText(styledName);
            } else {
                ((TextView) textView).setText(items.get(position));
            }
        }

        //return our redesigned View
        return convertView;
    }

}
