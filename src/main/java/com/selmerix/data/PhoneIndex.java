package com.selmerix.data;

import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps the last seven digits of a number to the entries sharing them, so lookups ignore prefixes
 * such as country codes.
 */
public final class PhoneIndex {

	private static Long DEFAULT_ID = new Long(0L);

	private TreeMap indexByKey;

	public PhoneIndex() {
		indexByKey = new TreeMap();
	}

	private static int indexOfPhone(ArrayList phones, String phone) {
		int size = phones.size();
		for (int i = 0; i < size; i++) {
			IndexEntry item = (IndexEntry) phones.get(i);
			if (PhoneNumberUtils.compare(item.address, phone))
				return i;
		}

		return -1;
	}

	/**
	 * With separators removed, "+86 138-1234-5678" gives "2345678"; shorter numbers are kept
	 * whole.
	 */
	private static String lastDigits(String phone) {
		String result = PhoneNumberUtils.stripSeparators(phone);
		if (result.length() > 7) {
			result = result.substring(result.length() - 7);
		}

		return result;
	}

	/**
	 * Returns 0 when no entry under the key matches the full number.
	 */
	public final synchronized Long findContactId(String phone) {
		String key = lastDigits(phone);
		ArrayList phones = (ArrayList) indexByKey.get(key);
		if (phones != null) {
			int entryIndex = indexOfPhone(phones, phone);
			if (entryIndex >= 0) {
				IndexEntry entry = (IndexEntry) phones.get(entryIndex);
				return entry.contactId;
			}
		}

		return DEFAULT_ID;
	}

	/**
	 * Clears the index first; contactList maps contact ids to contacts.
	 */
	public final synchronized void rebuildIndex(TreeMap contactList) {
		indexByKey.clear();
		for (Map.Entry entry : (Set<Map.Entry>) contactList.entrySet()) {
			Contact contact = (Contact) entry.getValue();
			for (PhoneEntry phone : (ArrayList<PhoneEntry>) contact.getPhones()) {
				String phoneNumber = phone.getNumber();
				Long contactId = (Long) entry.getKey();

				String key = lastDigits(phoneNumber);
				ArrayList phones = (ArrayList) indexByKey.get(key);
				if (phones == null) {
					phones = new ArrayList();
					IndexEntry item = new IndexEntry(phoneNumber, contactId);
					phones.add(item);
					indexByKey.put(key, phones);
				} else {
					// The same number in another form isn't added twice; another number with the
					// same seven last digits is.
					int entryIndex = indexOfPhone(phones, phoneNumber);
					if (entryIndex == -1) {
						IndexEntry item = new IndexEntry(phoneNumber,
								contactId);
						phones.add(item);
					}
				}
			}
		}
	}
}
