/*
 * Reads the topic's fragments and feeds lists on every call, and page i is titled with the name of
 * feed i. Both lists must keep the same length and order, and new pages appear only after
 * notifyDataSetChanged.
 */
package com.dordalix.app.freader.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per feed of the topic: the fragments FreaderTopic built, titled with the feed names.
 */
final class TopicPagerAdapter extends FragmentPagerAdapter {
    private FreaderTopic topic;

    TopicPagerAdapter(FreaderTopic topic, FragmentManager fm) {
        super(fm);
        this.topic = topic;
    }

    @Override
    public final Fragment getItem(int position) {
        return topic.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return topic.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return topic.feeds.get(position).getName();
    }
}
