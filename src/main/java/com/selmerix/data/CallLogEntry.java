/*
 * Turns rows of the platform call log into read-only entries. fromCursor reads fixed column
 * positions 0 to 7, so either projection works as long as that order is kept; the extra "network"
 * column is read by name. As a side effect, parsing also tracks, across every row parsed in the
 * process, the newest outgoing call on each of two network types. The static getters then report
 * that call's number.
 */
package com.selmerix.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.selmerix.util.SimInfo;
import com.selmerix.util.TimeFormatter;

import java.util.Date;

public final class CallLogEntry {

	/**
	 * Same columns as projection plus "network", which fromCursor reads only when the cursor
	 * carries it.
	 */
	public static final String[] projectionWithNetwork = new String[] { CallLog.Calls._ID, CallLog.Calls.TYPE, CallLog.Calls.NEW,
			CallLog.Calls.DATE, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
			CallLog.Calls.DURATION, "network" };

	public static final String[] projection = new String[] { CallLog.Calls._ID, CallLog.Calls.TYPE, CallLog.Calls.NEW, CallLog.Calls.DATE,
			CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DURATION };

	public static Uri callLogUri = CallLog.Calls.CONTENT_URI;

	/**
	 * Static and shared by all parsing, with no reset here, so the result spans every cursor read
	 * so far.
	 */
	private static CallLogEntry latestPrimaryRecord = null;

	private static CallLogEntry latestSecondaryRecord = null;

	private long rowId;

	private int type;

	private boolean isNew;

	private Date date;

	private long dateMillis;

	private String name;

	private String number;

	private long duration;

	private int networkType = 0;

	/**
	 * Column 4 is read but its value is not kept.
	 */
	public static final CallLogEntry fromCursor(Cursor cursor) {

		CallLogEntry entry = new CallLogEntry();
		entry.rowId = cursor.getLong(0);
		entry.type = cursor.getInt(1);
		entry.isNew = cursor.getInt(2) > 0;
		entry.dateMillis = cursor.getLong(3);
		entry.date = TimeFormatter.toDate(entry.dateMillis);
		cursor.getInt(4);
		entry.name = cursor.getString(5);
		entry.number = cursor.getString(6);
		entry.duration = cursor.getLong(7);

		// Without the network column the entry keeps networkType 0 and never affects the
		// latest-number tracking.
		int index = cursor.getColumnIndex("network");

		if (index > 0) {

			entry.networkType = cursor.getInt(index);

			entry.networkType = SimInfo.normalizeType(entry.networkType);

			if (CallLog.Calls.OUTGOING_TYPE == entry.type) {
				if (entry.networkType == SimInfo.typeCdma) {
					// Only a strictly newer date replaces the kept entry, so on a tie the first
					// one parsed stays.
					if (latestPrimaryRecord == null || latestPrimaryRecord.dateMillis < entry.dateMillis) {
						latestPrimaryRecord = entry;
					}

				} else if (entry.networkType == SimInfo.typeGsm) {
					if (latestSecondaryRecord == null || latestSecondaryRecord.dateMillis < entry.dateMillis) {
						latestSecondaryRecord = entry;
					}
				}
			}
		}

		return entry;
	}

	/**
	 * Returns "" until an outgoing call on that network type has been parsed.
	 */
	public static String getLatestPrimaryNumber() {
		if (latestPrimaryRecord == null) {
			return "";
		}
		return latestPrimaryRecord.number;
	}

	public static String getLatestSecondaryNumber() {
		if (latestSecondaryRecord == null) {
			return "";
		}
		return latestSecondaryRecord.number;
	}

	public final long getRowId() {
		return rowId;
	}

	public final int getType() {
		return type;
	}

	/**
	 * True only for missed calls still flagged new, which is what CallLogList counts.
	 */
	public final boolean isNewMissed() {
		return this.isNew && this.type == CallLog.Calls.MISSED_TYPE;
	}

	public final Date getDate() {
		return date;
	}

	public final String getName() {
		return name;
	}

	public final String getNumber() {
		return number;
	}

	public final long getDuration() {
		return duration;
	}

	public final int getNetworkType() {
		return networkType;
	}
}
