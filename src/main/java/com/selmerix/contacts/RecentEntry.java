/*
 * Holds a group's record count and date; isRecent is true while the date is less than two days
 * before now.
 */
package com.selmerix.contacts;

import com.selmerix.data.ContactGroup;

import java.util.Date;

final class RecentEntry {

	/**
	 * Milliseconds in one day.
	 */
	private static long DAY_MILLIS = 86400000;

	private Date date;
	int id;


	public RecentEntry(ContactGroup pSms) {
		this.id = pSms.getRecordCount();
		this.date = pSms.getDate();
	}


	public final boolean isRecent() {
		final long diff = date.getTime() + 2 * DAY_MILLIS;

		return (diff > System.currentTimeMillis());
	}
}
