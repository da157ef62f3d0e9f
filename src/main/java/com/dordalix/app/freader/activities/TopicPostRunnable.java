/*
 * Carries a topic and a page position into a PagerScrollSmoothRunnable, which run posts to the
 * topic's UI thread, so it can be started from any thread.
 */
package com.dordalix.app.freader.activities;

final class TopicPostRunnable implements Runnable {
    final int position;
    final FreaderTopic topic;

    TopicPostRunnable( FreaderTopic topic, int position ) {
        super();
        this.topic = topic;
        this.position = position;
    }

    @Override
    public final void run() {
        this.topic.runOnUiThread(new PagerScrollSmoothRunnable(this));
    }
}
