/*
 * Runs in two passes. The first pass, on any thread, sets the flag and hands itself to the UI
 * thread. The second pass moves the pager, unless the pager is null by then.
 */
package com.dordalix.app.freader.activities;

/**
 * Carries the drawer's chosen position to the UI thread and moves the pager there.
 */
final class TopicPageSelectRunnable implements Runnable {
    private FreaderTopic topic;
    private int position;
    private boolean onUiThread = false;

    TopicPageSelectRunnable(FreaderTopic topic, int position) {
        this.topic = topic;
        this.position = position;
    }

    @Override
    public final void run() {
        if (!onUiThread) {
            onUiThread = true;
            // Called from the UI thread, runOnUiThread runs the second pass at once.
            topic.runOnUiThread(this);
        } else if (topic.pager != null) {
            topic.pager.setCurrentItem(position);
        }
    }
}
