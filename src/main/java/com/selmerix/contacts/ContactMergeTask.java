/*
 * ContactTask whose load step passes both id arrays and the target id to
 * ContactDataStore.moveContacts; the store and event also go to the base ContactTask.
 */
package com.selmerix.contacts;

final class ContactMergeTask extends ContactTask {
	private long[] ids;
	private long[] otherIds;
	private ContactDataStore owner;
	private long id;

	ContactMergeTask(ContactDataStore owner, DataEvent ev, long[] ids,
			long[] otherIds, long id) {
		super(owner, ev);
		this.owner = owner;
		this.ids = ids;
		this.otherIds = otherIds;
		this.id = id;
	}

	@Override
	public final void load() {
		owner.moveContacts(ids, otherIds, id);
	}
}
