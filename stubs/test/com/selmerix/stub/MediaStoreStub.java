/*
 * Stand-in: the system's media store (authority media), which Robolectric lacks, holding the
 * phone's built-in tones. Table audio, backed by SQLite, with three ringtones on the internal
 * volume and none on the external one; <volume>/audio/media and <volume>/audio/media/# are read
 * with the caller's projection, selection and order as given, as RingtoneManager's tone list and
 * Ringtone's title ask them.
 */
package com.selmerix.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreStub extends ContentProvider {
	private static final int AUDIO = 1, AUDIO_ID = 2;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
		matcher.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
	}

	private static final String[] TONES = { "Chime", "Marimba", "Pulse" };

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT NOT NULL,"
						+ " title TEXT, title_key TEXT, mime_type TEXT, is_ringtone INTEGER NOT NULL DEFAULT 0,"
						+ " is_notification INTEGER NOT NULL DEFAULT 0, is_alarm INTEGER NOT NULL DEFAULT 0)");
				for (String title : TONES) {
					ContentValues v = new ContentValues();
					v.put("volume", MediaStore.VOLUME_INTERNAL);
					v.put("title", title);
					v.put("title_key", title.toLowerCase());
					v.put("mime_type", "audio/ogg");
					v.put("is_ringtone", 1);
					db.insert("audio", null, v);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		int code = matcher.match(uri);
		if (code != AUDIO && code != AUDIO_ID) {
			return null;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("audio");
		qb.appendWhere("volume = ");
		qb.appendWhereEscapeString(uri.getPathSegments().get(0));
		if (code == AUDIO_ID) {
			qb.appendWhere(" AND _id = " + ContentUris.parseId(uri));
		}
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the tones are the phone's own");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException("the tones are the phone's own");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException("the tones are the phone's own");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
