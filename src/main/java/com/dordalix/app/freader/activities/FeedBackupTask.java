/*
 * The direction of the task is fixed when it is built, and the Boolean params passed to execute
 * are ignored. doInBackground calls backupFeeds or restoreFeeds on the manager with its
 * backupFilePath. onPostExecute then picks the success or failure string for that direction and
 * shows it with the path filled in.
 */
package com.dordalix.app.freader.activities;

import android.os.AsyncTask;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.fragments.FeedLoaderTask;
import com.dordalix.app.freader.fragments.FeedManagerFragment;

/**
 * Runs the feed manager's backup, or with the restore flag its restore, off the UI thread and
 * reports the outcome. After a restore the feed list is reloaded.
 */
final class FeedBackupTask extends AsyncTask<Boolean, Void, Boolean> {

	private FreaderFeedManager manager;
	private boolean restore;

	FeedBackupTask(FreaderFeedManager manager) {
		this(manager, false);
	}

	FeedBackupTask(FreaderFeedManager manager, boolean restore) {
		this.manager = manager;
		this.restore = restore;
	}

	@Override
	protected final Boolean doInBackground(Boolean... params) {
		if (restore) {
			return manager.restoreFeeds(manager.backupFilePath);
		}
		return manager.backupFeeds(manager.backupFilePath, manager.backupDir);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		int message;
		if (restore) {
			message = result ? R.string.restore_success_msg : R.string.restore_failed_msg;
			// After a successful restore, the feed manager fragment in the container, if there is
			// one, reloads its list on the thread pool.
			FeedManagerFragment fragment = (FeedManagerFragment) manager.getFragmentManager().findFragmentById(R.id.container);
			if (result && fragment != null) {
				new FeedLoaderTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
			}
		} else {
			message = result ? R.string.backup_success_msg : R.string.backup_failed_msg;
		}
		FreaderFeedManager.showStatusMessage(manager, manager.getString(message, manager.backupFilePath));
	}
}
