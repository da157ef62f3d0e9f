package com.dordalix.app.freader.fragments;

/**
 * Waits about 250 ms off the UI thread, then posts the auto click. An interrupt is only logged,
 * and the click is still posted.
 */
final class DelayedRunnable implements Runnable {
    final ArticleLoadTask task;

    DelayedRunnable(ArticleLoadTask task) {

        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (this) {
            try {
                this.wait(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.task.fragment.getActivity().runOnUiThread(new AutoClickRunnable(this));
    }
}
