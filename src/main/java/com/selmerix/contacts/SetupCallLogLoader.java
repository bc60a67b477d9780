/*
 * Links the held call-log groups to contacts by phone number and totals each contact's calls. load
 * resets call counts and adds each group's record count to the contact owning its number. It
 * gathers numbers with no contact into RecentEntry objects and turns the recent ones into new
 * Contact entries. finish publishes them, passes each group's linked contact id to setTimestamp,
 * and notifies listeners.
 */
package com.selmerix.contacts;

import com.selmerix.data.Contact;
import com.selmerix.data.ContactGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SetupCallLogLoader extends ContactTask {

	public SetupCallLogLoader(ContactDataStore dataStore, DataEvent loadEvent) {
		super(dataStore, loadEvent);
		contactStore = dataStore;
	}
	
	private ContactDataStore contactStore = null;
	private List recentContacts;
	private Map recordContactIds;
	
	@Override
	public void load() {
		// With no contacts held yet, size is 0 and nothing is reset.
		int size = contactStore.contacts == null ? 0 : contactStore.contacts.size();
		for (int i = 0; i < size; i++) {
			Contact contact = (Contact)contactStore.contacts.get(i);
			contact.resetCallCount();
		}
		// Without call logs, recordContactIds stays null, so finish publishes nothing but still
		// notifies.
		if (contactStore.callLogs != null) {
			recentContacts = new ArrayList();
			recordContactIds = new HashMap();
			HashMap unknown = new HashMap();
			HashMap known = new HashMap();
			size = contactStore.callLogs.getGroups().size();
			for (int i = 0; i < size; i++) {
				ContactGroup log = (ContactGroup)contactStore.callLogs.getGroups().get(i);
				// A number that no contact has now is linked to none (id 0), not to the one it had.
				recordContactIds.put(log, Long.valueOf(0));
				// known caches number to contact, so a number repeated across groups is looked up
				// once.
				Contact contact = (Contact)known.get(log.getPhone());
				if (contact != null) {
					recordContactIds.put(log, contact.getId());
					contact.addCallCount(log.getRecordCount());
					continue;
				}
				Long id = contactStore.findContactId(log.getPhone());
				// An unmatched number and an id whose contact is not held both end up in unknown.
				if (id == null) {
					RecentEntry entry = (RecentEntry)unknown.get(log.getPhone());
					if (entry == null) {
						entry = new RecentEntry(log);
						unknown.put(log.getPhone(), entry);
					}
					else {
						// Later groups with the same number add their record counts to entry.id.
						entry.id += log.getRecordCount();
					}
					continue;
				}
				contact = contactStore.getContact(id);
				if (contact == null) {
					RecentEntry entry = (RecentEntry)unknown.get(log.getPhone());
					if (entry == null) {
						entry = new RecentEntry(log);
						unknown.put(log.getPhone(), entry);
					}
					else {
						entry.id += log.getRecordCount();
					}
				}
				else {
					known.put(log.getPhone(), contact);
					recordContactIds.put(log, contact.getId());
					contact.addCallCount(log.getRecordCount());
				}
			}
			// unknown is a HashMap, so recentContacts has no defined order.
			for (Iterator it = unknown.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				RecentEntry r = (RecentEntry)entry.getValue();
				if (r.isRecent()) {
					recentContacts.add(new Contact((String)entry.getKey(), r.id));
				}
			}
		}
	}

	@Override
	public void finish() {
		if (recordContactIds != null) {
			contactStore.recentContacts = recentContacts;
			recentContacts = null;
			for (Iterator it = recordContactIds.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				ContactGroup reocrd = (ContactGroup)entry.getKey();
				reocrd.setTimestamp((Long)entry.getValue());
			}
		}
		recordContactIds = null;
		contactStore.notifyListener();
		super.finish();
	}
}
