/*
 * ContactTask whose load step deletes the given contacts through the store, reporting through the
 * callback, and then reloads the store's groups.
 */
package com.selmerix.contacts;

final class ContactUpdateTask extends ContactTask {
	private ContactDataStore owner;
	private long[] ids;
	private ResultCallback callback;

	ContactUpdateTask(ContactDataStore owner, DataEvent ev, long[] ids,
			ResultCallback callback) {
		super(owner, ev);

		this.owner = owner;
		this.ids = ids;
		this.callback = callback;
	}

	@Override
	public final void load() {
		owner.deleteContacts(ids, callback);
		owner.loadGroups();
	}
}
