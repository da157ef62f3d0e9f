package com.dordalix.app.freader.fragments;

import android.app.Activity;

/**
 * Waits about 250 ms off the UI thread, then posts the auto click unless the fragment has left its
 * activity. An interrupt is only logged, and the click is still posted.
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

        Activity activity = this.task.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new AutoClickRunnable(this));
        }
    }
}
