/*
 * Builds a fresh snapshot of the device contacts from three provider queries and hands it to
 * ContactDataStore. Raw contacts give one Contact per raw id, grouped by aggregate id. Aggregated
 * contacts then fill in the name, photo and starred state, and data rows add phones and the
 * company. load fills only private collections, so a failed run leaves the store as it was. finish
 * publishes them on success, broadcasts that contacts are ready, refreshes the loaded group and
 * asks the store for the call-log setup load.
 */
package com.selmerix.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.Contact;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

final class ContactLoader extends ContactTask {

	public ContactLoader(ContactDataStore dataStore, DataEvent loadEvent) {
		super(dataStore, loadEvent);
		contactStore = dataStore;
		// Read once per task; false is filter mode, where load drops contacts that end up with no
		// phone.
		displayMode = AccountPrefs.getBoolean(contactStore.context, PrefKey.DISPLAY_MODE, true);
	}

	private ContactDataStore contactStore;

	private TreeMap contactsById;
	private List contacts;
	private List allContacts;

	private boolean displayMode;

	@Override
	public void load() throws DataLoadException {
		// The collections are created at the start of every run, so a resubmitted task carries
		// nothing over from its failed attempt.
		contactsById = new TreeMap();
		contacts = new ArrayList();
		allContacts = new ArrayList();
		// build mapping from contact_id(raw_contact) to (raw_contact)
		HashMap contactIds = new HashMap();
		String condition = contactStore.accountHelper.buildSelection(RawContacts.DELETED + "=0");
		List<String> args = new ArrayList<String>();
		// A non-null result replaces the account selection from buildSelection instead of joining
		// it, and args receives its placeholder values; otherwise args stays empty and the query
		// gets an empty selection-args array.
		String displayed = contactStore.accountHelper.buildDisplaySelection(contactStore.context, args);
		if (displayed != null) {
			condition = displayed + " AND " + RawContacts.DELETED + "=0";
		}
		String[] columns = { RawContacts._ID, RawContacts.CONTACT_ID };
		Cursor rawContactCursor = contactStore.resolver.query(
				RawContacts.CONTENT_URI, columns, condition, args.toArray(new String[0]), null);
		requireCursor(rawContactCursor);
		while (rawContactCursor.moveToNext()) {
			long id = rawContactCursor.getLong(0);
			long cid = rawContactCursor.getLong(1);
			// Keyed by raw contact id, so a Contact's id is the raw id; a raw id seen twice is
			// added and grouped under its aggregate id only once.
			Contact contact = (Contact) contactsById.get(id);
			if (contact == null) {
				contact = new Contact();
				contact.setId(id);
				contactsById.put(id, contact);
				contacts.add(contact);
				List list = (List) contactIds.get(cid);
				if (list == null) {
					list = new ArrayList();
					contactIds.put(cid, list);
				}
				list.add(contact);
			}
		}
		// close cursor
		rawContactCursor.close();

		columns = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Contacts.STARRED };
		// This query is unfiltered; rows whose aggregate id collected no raw contact are ignored.
		Cursor aggregatedCursor = contactStore.resolver.query(Contacts.CONTENT_URI, columns, null, null, null);
		requireCursor(aggregatedCursor);
		while (aggregatedCursor.moveToNext()) {
			long cid = aggregatedCursor.getLong(0);
			List list = (List)contactIds.get(cid);
			if (list != null) {
				// Every raw contact of one aggregate gets the same name, photo id and starred
				// flag, and starred ones go into allContacts, so that list holds only starred
				// contacts, in cursor order.
				for (Iterator i = list.iterator(); i.hasNext(); ) {
					Contact contact = (Contact)(i.next());
					contact.setDisplayName(aggregatedCursor.getString(1));
					contact.setPhotoId(aggregatedCursor.getLong(2));
					contact.setStarred(aggregatedCursor.getInt(3) == 1);
					if (contact.isStarred())
						allContacts.add(contact);
				}
			}
		}
		aggregatedCursor.close();
		columns = new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, 
				Data.DATA15, Data.IS_PRIMARY, Data.DATA2, Data.DATA3 };
		// Phone and organization rows of every raw contact; rows of raw contacts not loaded above
		// are skipped just below.
		Cursor rawCursor = contactStore.resolver.query(Data.CONTENT_URI, 
				columns, Phone.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' OR " +
				Organization.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'", null, null);
		requireCursor(rawCursor);
		while (rawCursor.moveToNext()) {
			long rid = rawCursor.getLong(0);
			Contact contact = (Contact)contactsById.get(rid);
			if (contact == null) {
				continue;
			}
			String mimeType = rawCursor.getString(1);
			String data1 = rawCursor.getString(2);
			if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
				// DATA1 is the number, IS_PRIMARY goes to setGroup, DATA15 to setPosition, DATA2
				// to setSubtype and DATA3 to composeDisplayText.
				PhoneEntry entry = new PhoneEntry();
				entry.setNumber(data1);
				entry.setGroup(rawCursor.getInt(4));
				entry.setPosition(rawCursor.getInt(3));
				entry.setSubtype(rawCursor.getInt(5));
				entry.composeDisplayText(rawCursor.getString(6), null);
				contact.addPhone(entry);
			}
			else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
				// With several organization rows, the last one read wins.
				contact.setCompany(data1);
			}
			else if (mimeType.equals("vnd.selmerix.cursor.item/mycard")) {
				contact.markPending();
			}
		}
		rawCursor.close();
		// The index is rebuilt from the full map before filter mode removes anything, so phoneless
		// contacts remain in the index and in contactCache.
		contactStore.nameIndex.rebuildIndex(contactsById);
		// remove contacts with no phones on filter mode
		if (!displayMode) {
			// Walking backwards keeps the positions of unvisited elements valid while entries are
			// removed.
			for (int i = contacts.size() - 1; i >= 0; i--) {
				Contact contact = (Contact)contacts.get(i);
				if (contact.getPhoneCount() == 0) {
					contacts.remove(contact);
					allContacts.remove(contact);
				}
			}
		}
	}

	@Override
	public void finish() {
		// On failure nothing is handed over, and super.finish resubmits the task while retries
		// remain.
		if (!failed) {
			// Each collection moves to the store and the task drops its reference, so the store
			// owns it from here on.
			contactStore.contactCache = contactsById; contactsById = null;
			contactStore.contacts = contacts; contacts = null;
			contactStore.allContacts = allContacts; allContacts = null;
			contactStore.context.sendBroadcast(new Intent("com.selmerix.intent.contacts_ready"));
			if (contactStore.groupContacts != null && contactStore.groupContacts.size() > 0)
				contactStore.getGroupContacts(contactStore.loadedGroupId, true);
			contactStore.load(DataEvent.SETUP_CALLLOGS);
		}
		super.finish();
	}
}
