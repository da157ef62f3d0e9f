/*
 * Runs the service's sync pass on a worker thread, opening the databases before notifying.
 */
package com.dordalix.app.freader.services;

final class SyncRunnable implements Runnable {
	private FreaderSyncNotifyService service;
	SyncRunnable(FreaderSyncNotifyService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		//======== Initialize Databases ============ //
		service.initDatabases();
		service.notifyNewArticle();
	}
}
