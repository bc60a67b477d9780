package com.selmerix.data;

import android.database.Cursor;

/**
 * One row of the location table: id, number prefix and location text.
 */
public final class LocationRecord {

	public static final String[] PROJECTION = new String[] {
			"_id",
			"num",
			"loc",
			"date"
			};

	public long id;

	public String number;

	public String location;

	/**
	 * Reads columns in PROJECTION order; the date column is read but not kept.
	 */
	public static LocationRecord fromCursor(Cursor cursor) {
		LocationRecord location = new LocationRecord();
		location.id = cursor.getLong(0);
		location.number = cursor.getString(1);
		location.location = cursor.getString(2);
		cursor.getLong(3);

		return location;
	}
}
