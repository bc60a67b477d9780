/*
 * Stand-in: the Android call log provider (authority call_log, content://call_log/calls), which
 * Robolectric lacks, backed by SQLite. One table calls with the columns
 * the app reads (_id, number, date, duration, type, new, name, numbertype, numberlabel and the
 * dual-SIM vendor column network); projections, selections and sort orders go to SQLite as given.
 */
package com.selmerix.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProviderStub extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER NOT NULL DEFAULT 0, type INTEGER, new INTEGER NOT NULL DEFAULT 1,"
						+ " name TEXT, numbertype INTEGER, numberlabel TEXT, is_read INTEGER NOT NULL DEFAULT 0,"
						+ " network TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() == 2) {
			String id = "_id=" + ContentUris.parseId(uri);
			return selection == null ? id : id + " AND (" + selection + ")";
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("calls");
		if (uri.getPathSegments().size() == 2) {
			qb.appendWhere("_id=" + ContentUris.parseId(uri));
		}
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return new DeviceCursor(c);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert("calls", null, values);
		notifyChanged();
		return id < 0 ? null : ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = helper.getWritableDatabase().update("calls", values, where(uri, selection), args);
		notifyChanged();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = helper.getWritableDatabase().delete("calls", where(uri, selection), args);
		notifyChanged();
		return n;
	}

	private void notifyChanged() {
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(CallLog.CONTENT_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
