/*
 * ContactTask that reads the group list in load. In finish it publishes that list to the store's
 * groups field only when the task has not failed.
 */
package com.selmerix.contacts;

import java.util.ArrayList;

final class DataLoadTask extends ContactTask {
	private ContactDataStore owner;
	private ArrayList loadedData;

	public DataLoadTask(ContactDataStore dataStore, DataEvent ev) {
		super(dataStore, ev);
		owner = dataStore;
	}

	@Override
	public final void load() {
		loadedData = owner.loadGroupList();
	}

	@Override
	public final void finish() {
		if (!failed) {
            owner.groups = loadedData;
            // The task drops its own reference once the list is handed to the store.
            loadedData = null;
		}

		super.finish();
	}
}
