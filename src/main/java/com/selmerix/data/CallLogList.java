/*
 * Groups call log entries by phone number. addRecord adds an entry to the first group whose
 * matchesPhone returns 2, or else starts a new group for it. A new group also goes into
 * pendingGroups, unless a pending group already answers matchesPhone with 1 or 2. New missed calls
 * are counted along the way. Groups keep the order in which their first entry arrived.
 */
package com.selmerix.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class CallLogList {

	private ArrayList groups = new ArrayList(3);

	private ArrayList pendingGroups = new ArrayList(3);

	private int missedCount;

	/**
	 * Uses exact string equality on the group's phone, not matchesPhone, and returns -1 when no
	 * group has that number.
	 */
	public final int indexOfNumber(String number) {
		int i = 0;
		Iterator localIterator = this.groups.iterator();
		while (true) {
			if (!(localIterator.hasNext())) {
				i = -1;
				break;
			}
			ContactGroup group = (ContactGroup) localIterator.next();
			if (group.phone.equals(number)) {
				break;
			}
			i++;
		}
		return i;
	}

	public final ContactGroup getGroup(int index) {
		ContactGroup localContactGroup = null;
		// An index outside 0 to size-1 gives null instead of throwing.
		if ((index >= 0) && (index < this.groups.size())) {
			localContactGroup = (ContactGroup) this.groups.get(index);
		}
		return localContactGroup;
	}

	/**
	 * Returns the first group whose matchesPhone gives 2, or null when none does.
	 */
	public final ContactGroup findGroup(Date date, String number) {
		Iterator localIterator = this.groups.iterator();
		ContactGroup group;
		do {
			if (!(localIterator.hasNext())) {
				return null;
			}
			group = (ContactGroup) localIterator.next();
		} while (!(group.matchesPhone(number) == 2));
		return group;
	}

	/**
	 * Returns the live list, so changes by the caller change this object.
	 */
	public final ArrayList getGroups() {
		return this.groups;
	}

	public final void addRecord(CallLogEntry entry) {
		if (entry.isNewMissed()) {
			this.missedCount += 1;
		}
		ContactGroup newGroup = null;
		// The first entry always starts a group, with no matching needed.
		if (this.groups.isEmpty()) {
			newGroup = new ContactGroup(entry);
			this.groups.add(newGroup);
		} else {
			Iterator localIterator = this.groups.iterator();
			while (true) {
				if (!(localIterator.hasNext())) {
					newGroup = new ContactGroup(entry);
					this.groups.add(newGroup);
					break;
				}

				ContactGroup group = (ContactGroup) localIterator.next();
				int match = group.matchesPhone(entry.getNumber());
				// Only a result of 2 joins an existing group; any other value keeps scanning and,
				// at the end, starts a new group.
				if (match == 2) {
					group.records.add(entry);
					newGroup = null;
					break;
				}
			}
		}

		if (newGroup != null) {

			boolean found = false;
			Iterator localIterator = this.pendingGroups.iterator();
			while (localIterator.hasNext()) {
				ContactGroup group = (ContactGroup) localIterator.next();
				int match = group.matchesPhone(entry.getNumber());
				// Accepting 1 as well as 2 here means pendingGroups can hold fewer groups than
				// groups.
				if (match == 1 || match == 2) {
					found = true;
					break;
				}
			}

			if (!found) {
				this.pendingGroups.add(newGroup);
			}
		}
	}

	public final ArrayList getPendingGroups() {
		return this.pendingGroups;
	}

	public final int getMissedCount() {
		return this.missedCount;
	}
}
