/*
 * Stand-in helper: the cursor the system providers hand out. On a device a provider's cursor
 * crosses the process boundary and is read through a wrapper whose column lookup ignores case; a
 * bare SQLiteCursor's does not, so the stand-ins wrap their results the same way.
 */
package com.selmerix.stub;

import android.database.Cursor;
import android.database.CursorWrapper;

final class DeviceCursor extends CursorWrapper {
	DeviceCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	public int getColumnIndex(String columnName) {
		String[] names = getColumnNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(columnName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		int i = getColumnIndex(columnName);
		if (i < 0) {
			throw new IllegalArgumentException("column '" + columnName + "' does not exist");
		}
		return i;
	}
}
