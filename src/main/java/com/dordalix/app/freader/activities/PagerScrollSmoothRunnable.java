/*
 * Takes both the target position and the FreaderTopic from the TopicPostRunnable that made it. It
 * does nothing once the topic's pager is null.
 */
package com.dordalix.app.freader.activities;

/**
 * Scrolls the pager smoothly to the page chosen in the goto menu.
 */
final class PagerScrollSmoothRunnable implements Runnable {
    private TopicPostRunnable post;

    PagerScrollSmoothRunnable(TopicPostRunnable post) {
        this.post = post;
    }

    @Override
    public final void run() {
        if (post.topic.pager != null) {
            post.topic.pager.setCurrentItem(post.position, true);
        }
    }
}
