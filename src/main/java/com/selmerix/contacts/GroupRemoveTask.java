/*
 * ContactTask that removes the given contacts from group id. When that group is the one whose
 * contacts are loaded, it reloads them through getGroupContacts(id, true).
 */
package com.selmerix.contacts;

final class GroupRemoveTask extends ContactTask {
	private long id;
	private long[] ids;
	private ContactDataStore owner;

	GroupRemoveTask(ContactDataStore owner, DataEvent ev, long id, long[] ids) {
		super(owner, ev);

		this.owner = owner;
		this.id = id;
		this.ids = ids;
	}

	@Override
	public final void load() {
		owner.removeFromGroups(id, ids);
		if (owner.loadedGroupId == id) {
			owner.getGroupContacts(id, true);
		}
	}
}
