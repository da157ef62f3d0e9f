/*
 * Runs on the UI thread after DelayedRunnable's wait. When an external URL is pending, it builds
 * the adapter's first row view and compares that row's title content description with the URL,
 * ignoring case. On a match it clicks position 0, and in either case it then clears the external
 * link.
 */
package com.dordalix.app.freader.fragments;

import android.widget.TextView;

import com.dordalix.app.freader.R;

final class AutoClickRunnable implements Runnable {
    private DelayedRunnable runner;

    AutoClickRunnable(DelayedRunnable runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
        if ((this.runner.task.fragment.externalUrl != null) && (!this.runner.task.fragment.externalUrl.equalsIgnoreCase(""))) {

            TextView textView = (TextView) this.runner.task.fragment.listView.getAdapter().getView(0, null, null).findViewById(R.id.topic_title);

            if (textView.getContentDescription().toString().equalsIgnoreCase(this.runner.task.fragment.externalUrl)) {
                this.runner.task.fragment.listView.performItemClick(this.runner.task.fragment.listView.getAdapter().getView(0, null, null), 0, this.runner.task.fragment.listView.getAdapter().getItemId(0));
            }

            this.runner.task.fragment.setExternalLink(false, null);
        }

    }
}
