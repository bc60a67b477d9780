/*
 * Base of the store's background loads: run calls load and records any exception as a failure, and
 * finish resubmits a failed task and always notifies the store's listeners with the task's event.
 */
package com.selmerix.contacts;

import android.database.Cursor;

import com.selmerix.task.Task;

abstract class ContactTask extends Task {
	private ContactDataStore store;
	/**
	 * Decremented on every finish before the check, so a task that keeps failing is resubmitted
	 * three times and runs at most four times.
	 */
	private int retries = 3;
	protected boolean failed;
	private DataEvent event = null;
	
	public ContactTask(ContactDataStore dataStore, DataEvent loadEvent) {
		this.store = dataStore;
		this.event = loadEvent;
	}
	
	public abstract void load() throws DataLoadException;
	
	protected static Cursor requireCursor(Cursor c) throws DataLoadException {
		if (c == null) {
			throw new DataLoadException("cursor is null");
		}
		return c;
	}

	// a failed load is submitted again while retries are left
	@Override
	public void finish() {
		retries--;
		if (failed && retries >= 0) {
			store.submitTask(this, event);
		}
		store.notifyListeners(event, 2);
	}

	@Override
	public void run() {
		failed = false;
		try {
			load();
		} catch (DataLoadException e) {
			failed = true;
			e.printStackTrace();
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
		}
	}

}
