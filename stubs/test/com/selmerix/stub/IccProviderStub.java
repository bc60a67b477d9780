/*
 * Stand-in: the SIM card's phone book (authority icc, content://icc/adn), which Robolectric lacks.
 * Holds the SIM entries in memory; query gives the columns name, number, emails and _id like the
 * platform's IccProvider, insert takes "tag" (the name) and "number" as that provider does.
 */
package com.selmerix.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

public class IccProviderStub extends ContentProvider {
	private final ArrayList<String[]> entries = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { "name", "number", "emails", "_id" });
		for (int i = 0; i < entries.size(); i++) {
			c.addRow(new Object[] { entries.get(i)[0], entries.get(i)[1], null, Long.valueOf(i + 1) });
		}
		return c;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		entries.add(new String[] { values.getAsString("tag"), values.getAsString("number") });
		return ContentUris.withAppendedId(uri, entries.size());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
