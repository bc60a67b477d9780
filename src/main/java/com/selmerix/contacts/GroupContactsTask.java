/*
 * ContactTask that collects the contacts in the store's current group. load queries
 * group-membership rows sorted by raw_contact_id and resolves each distinct id through the contact
 * cache. finish publishes the list together with the group id it was built for.
 */
package com.selmerix.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.selmerix.data.Contact;

import java.util.ArrayList;

final class GroupContactsTask extends ContactTask {
	private ArrayList contacts;
	private ContactDataStore owner;

	public GroupContactsTask(ContactDataStore dataStore, DataEvent ev) {
		super(dataStore, ev);

		owner = dataStore;
	}

	@Override
	public final void load() throws DataLoadException {
		contacts = new ArrayList();
		String[] projection = new String[] { "raw_contact_id" };
		String clause = "data1=" + owner.groupId + " and mimetype=\"vnd.android.cursor.item/group_membership\" and (1)";
		Cursor c = owner.resolver.query(ContactsContract.Data.CONTENT_URI, projection, clause, null, "raw_contact_id");
		requireCursor(c);
		// Rows arrive sorted, so comparing each id with the previous one skips repeats; ids 5, 5,
		// 7 add contacts 5 and 7 once each.
		long lastId = -1;
		while (c.moveToNext()) {
			long id = c.getLong(0);
			if (lastId == id) {
				continue;
			}

			Contact contact = (Contact) owner.contactCache.get(id);
			// Ids with no entry in the contact cache are left out of the list.
			if (contact != null) {
				contacts.add(contact);
			}

			lastId = id;
		}

		c.close();
	}

	@Override
	public final void finish() {
		if (!failed) {
			// loadedGroupId records which group groupContacts belongs to; GroupRemoveTask compares
			// against it.
			owner.loadedGroupId = owner.groupId;
			owner.groupContacts = contacts;
			contacts = null;
		}

		super.finish();
	}
}
