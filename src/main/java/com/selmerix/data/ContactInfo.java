package com.selmerix.data;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Keeps phones ordered by sort key and indexed by "sortKey:subtype" keys.
 */
public final class ContactInfo extends Contact {

	private ArrayList phones;

	private TreeMap phonesByKey;

	public ContactInfo() {
		phones = new ArrayList();
		phonesByKey = new TreeMap();
	}

	public final ArrayList phoneList() {
		return phones;
	}

	/**
	 * A phone with an existing sort key is appended to that entry's number, separated by a comma.
	 */
	public final void mergePhone(PhoneEntry newPhone) {
		PhoneEntry phone; // current phone
		for (int i = 0; i < phones.size(); i++) {
			phone = (PhoneEntry) phones.get(i);
			if (phone.getSortKey() == newPhone.getSortKey()) {
				phone.setNumber(phone.getNumber() + "," + newPhone.getNumber());
				return;
			}
		}

		addPhoneSorted(newPhone);
	}

	/**
	 * Joins the numbers under keys 17:1, 17:3 and 17:0, else uses 12:0, else the first number with
	 * sort key 0, else "".
	 */
	public final void buildDisplayName() {
		StringBuilder displayName = new StringBuilder();

		PhoneEntry entry = (PhoneEntry) phonesByKey.get("17:1");
		if (entry != null)
			displayName.append(entry.getNumber());

		entry = (PhoneEntry) phonesByKey.get("17:3");
		if (entry != null)
			displayName.append(entry.getNumber());

		entry = (PhoneEntry) phonesByKey.get("17:0");
		if (entry != null)
			displayName.append(entry.getNumber());

		if (displayName.length() > 0) {
			setDisplayName(displayName.toString());
		} else {
			PhoneEntry phone; // current phone
			entry = (PhoneEntry) phonesByKey.get("12:0");
			if (entry != null)
				displayName.append(entry.getNumber());

			if (displayName.length() > 0) {
				setDisplayName(displayName.toString());
			} else {
				for (int i = 0; i < phones.size(); i++) {
					phone = (PhoneEntry) phones.get(i);
					if (phone.getSortKey() == 0) {
						setDisplayName(phone.getNumber());
						return;
					}
				}

				setDisplayName("");
			}
		}
	}

	public final void addPhoneSorted(PhoneEntry newPhone) {
		PhoneEntry sortKeyEntry = (PhoneEntry) phonesByKey.get(newPhone
				.getSortKey() + ":" + newPhone.getSubtype());
		boolean unique;
		// For these sort keys a repeated key replaces the number; for others only an exact
		// duplicate is skipped.
		switch (newPhone.getSortKey()) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
		case 17:
			unique = false;
			break;
		default:
			unique = true;
			break;
		}

		if (unique) {
			if (sortKeyEntry != null
					&& sortKeyEntry.getNumber().equals(newPhone.getNumber()))
				return;
		} else {
			if (sortKeyEntry != null) {
				sortKeyEntry.setNumber(newPhone.getNumber());
				return;
			}
		}

		// insert in sort key order
		int index;
		PhoneEntry listEntry; // current phone
		// Inserts after entries with equal keys, so equal keys stay in arrival order.
		for (index = 0; index < phones.size(); index++) {
			listEntry = (PhoneEntry) phones.get(index);

			if (newPhone.getSortKey() < listEntry.getSortKey())
				break;
		}

		phones.add(index, newPhone);
		phonesByKey.put((newPhone.getSortKey()) + ":" + newPhone.getSubtype(), newPhone);
	}
}
