/*
 * Stand-in: the Android contacts provider (authority com.android.contacts), which Robolectric
 * lacks, backed by SQLite. Tables raw_contacts, data, groups, contacts and
 * syncstate; data is read through a view carrying the joined columns (raw_contact_id, contact_id,
 * display_name, photo_id, starred, custom_ringtone, account_name, account_type, has_phone_number,
 * lookup, ...). Each raw contact is its own contact (same _id; no aggregation); the contacts rows
 * are rebuilt from the raw contacts and their data after every write. Selections, projections and
 * sort orders go to SQLite as given (non-strict SQLiteQueryBuilder), so the app's GROUP BY passed
 * through a selection and its raw SQL work. phone_lookup/<number> matches phone rows on the last
 * 7 digits. A name row inserted with a display name and no given or family name gets its first word
 * as given name and its last as family name; an address row inserted without its formatted address
 * gets its parts joined into it; a data row made primary unmarks the other rows of its raw contact and
 * kind. Writes bump the raw contact's / group's version and
 * notify the contacts URIs.
 */
package com.selmerix.stub;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsProviderStub extends ContentProvider {
	private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, CONTACTS = 5, CONTACTS_ID = 6,
			GROUPS = 7, GROUPS_ID = 8, LOOKUP = 9, SYNCSTATE = 10, PHONES = 11, EMAILS = 12;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		matcher.addURI(a, "raw_contacts", RAW);
		matcher.addURI(a, "raw_contacts/#", RAW_ID);
		matcher.addURI(a, "data", DATA);
		matcher.addURI(a, "data/phones", PHONES);
		matcher.addURI(a, "data/emails", EMAILS);
		matcher.addURI(a, "data/#", DATA_ID);
		matcher.addURI(a, "contacts", CONTACTS);
		matcher.addURI(a, "contacts/#", CONTACTS_ID);
		matcher.addURI(a, "groups", GROUPS);
		matcher.addURI(a, "groups/#", GROUPS_ID);
		matcher.addURI(a, "phone_lookup/*", LOOKUP);
		matcher.addURI(a, "syncstate", SYNCSTATE);
	}

	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";
	private static final String POSTAL = "vnd.android.cursor.item/postal-address_v2";

	private SQLiteOpenHelper helper;
	private boolean inBatch;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
						+ " version INTEGER NOT NULL DEFAULT 1, starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
						+ " aggregation_mode INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
						+ " sourceid TEXT, dirty INTEGER NOT NULL DEFAULT 1)");
				StringBuilder cols = new StringBuilder();
				for (int i = 1; i <= 14; i++) {
					cols.append(", data").append(i).append(" TEXT");
				}
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
						+ " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0"
						+ cols + ", data15)");
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, phonetic_name TEXT,"
						+ " photo_id INTEGER, starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
						+ " has_phone_number INTEGER NOT NULL DEFAULT 0, lookup TEXT,"
						+ " times_contacted INTEGER NOT NULL DEFAULT 0, in_visible_group INTEGER NOT NULL DEFAULT 1)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
						+ " system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 1, sourceid TEXT,"
						+ " dirty INTEGER NOT NULL DEFAULT 1, should_sync INTEGER NOT NULL DEFAULT 1)");
				db.execSQL("CREATE TABLE syncstate (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
						+ " account_type TEXT, data BLOB)");
				StringBuilder dcols = new StringBuilder();
				for (int i = 1; i <= 15; i++) {
					dcols.append(", d.data").append(i).append(" AS data").append(i);
				}
				db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
						+ " d.mimetype AS mimetype, d.is_primary AS is_primary, d.is_super_primary AS is_super_primary,"
						+ " d.data_version AS data_version" + dcols + ", r.contact_id AS contact_id,"
						+ " r.account_name AS account_name, r.account_type AS account_type, r.deleted AS deleted,"
						+ " c.display_name AS display_name, c.phonetic_name AS phonetic_name, c.photo_id AS photo_id,"
						+ " c.starred AS starred, c.custom_ringtone AS custom_ringtone,"
						+ " c.has_phone_number AS has_phone_number, c.lookup AS lookup,"
						+ " c.times_contacted AS times_contacted, c.in_visible_group AS in_visible_group"
						+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
						+ " LEFT JOIN contacts c ON r.contact_id = c._id");
				for (String op : new String[] { "INSERT", "UPDATE", "DELETE" }) {
					String row = op.equals("DELETE") ? "OLD" : "NEW";
					db.execSQL("CREATE TRIGGER data_" + op + " AFTER " + op + " ON data BEGIN UPDATE raw_contacts"
							+ " SET version = version + 1, dirty = 1 WHERE _id = " + row + ".raw_contact_id; END");
				}
				db.execSQL("CREATE TRIGGER raw_update AFTER UPDATE OF starred, custom_ringtone, account_name ON raw_contacts"
						+ " BEGIN UPDATE raw_contacts SET version = version + 1 WHERE _id = NEW._id; END");
				db.execSQL("CREATE TRIGGER group_update AFTER UPDATE OF title, notes, group_visible ON groups"
						+ " BEGIN UPDATE groups SET version = version + 1 WHERE _id = NEW._id; END");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(int code) {
		switch (code) {
		case RAW: case RAW_ID: return "raw_contacts";
		case DATA: case DATA_ID: return "data";
		case CONTACTS: case CONTACTS_ID: return "contacts";
		case GROUPS: case GROUPS_ID: return "groups";
		case SYNCSTATE: return "syncstate";
		default: throw new IllegalArgumentException("unknown contacts uri");
		}
	}

	private static String withId(Uri uri, int code, String selection) {
		if (code == RAW_ID || code == DATA_ID || code == CONTACTS_ID || code == GROUPS_ID) {
			String id = "_id=" + ContentUris.parseId(uri);
			return selection == null || selection.length() == 0 ? id : id + " AND (" + selection + ")";
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		int code = matcher.match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (code) {
		case DATA: case DATA_ID:
			qb.setTables("view_data");
			appendId(qb, uri, code);
			break;
		case PHONES: case EMAILS:
			qb.setTables("view_data");
			qb.appendWhere("mimetype='" + (code == PHONES ? PHONE : EMAIL) + "'");
			break;
		case LOOKUP:
			String number = digits(uri.getLastPathSegment());
			qb.setTables("contacts");
			qb.appendWhere("_id IN (SELECT raw_contact_id FROM data WHERE mimetype='" + PHONE + "' AND "
					+ "substr(" + stripped("data1") + ", -7) = ");
			qb.appendWhereEscapeString(number.length() > 7 ? number.substring(number.length() - 7) : number);
			qb.appendWhere(")");
			break;
		default:
			qb.setTables(table(code));
			appendId(qb, uri, code);
		}
		if (projection != null && projection.length == 1 && "_count".equals(projection[0])) {
			// As on the device, a "_count" projection gives one row holding the number of matching rows.
			projection = new String[] { "COUNT(*) AS _count" };
		}
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return new DeviceCursor(c);
	}

	/** An item uri's id goes before the caller's selection, which stays as given. */
	private static void appendId(SQLiteQueryBuilder qb, Uri uri, int code) {
		if (code == RAW_ID || code == DATA_ID || code == CONTACTS_ID || code == GROUPS_ID) {
			qb.appendWhere("_id=" + ContentUris.parseId(uri));
		}
	}

	private static String stripped(String col) {
		return "replace(replace(replace(replace(replace(" + col + ", ' ', ''), '-', ''), '(', ''), ')', ''), '+', '')";
	}

	private static String digits(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (Character.isDigit(ch)) {
				b.append(ch);
			}
		}
		return b.length() == 0 ? s : b.toString();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = matcher.match(uri);
		String t = table(code);
		ContentValues v = new ContentValues(values);
		if (code == DATA && v.containsKey("data15") && v.get("data15") instanceof String && PHOTO.equals(v.getAsString("mimetype"))) {
			v.put("data15", v.getAsString("data15").getBytes());
		}
		String name = NAME.equals(v.getAsString("mimetype")) ? v.getAsString("data1") : null;
		if (name != null && name.trim().length() > 0 && v.get("data2") == null && v.get("data3") == null) {
			// as on a device, a name row given by its display name alone gets it split into its parts
			String[] words = name.trim().split("\\s+");
			v.put("data2", words[0]);
			if (words.length > 1) {
				v.put("data3", words[words.length - 1]);
			}
		}
		if (POSTAL.equals(v.getAsString("mimetype")) && v.get("data1") == null) {
			// as on a device, an address given in parts gets its formatted form: street, PO box and
			// neighbourhood, then "city, region postcode", then country, one a line
			String city = join(join(part(v, 7), ", ", part(v, 8)), " ", part(v, 9));
			StringBuilder formatted = new StringBuilder();
			for (String line : new String[] { part(v, 4), part(v, 5), part(v, 6), city, part(v, 10) }) {
				formatted.append(formatted.length() > 0 && line.length() > 0 ? "\n" : "").append(line);
			}
			v.put("data1", formatted.toString());
		}
		long id = helper.getWritableDatabase().insert(t, "_id", v);
		if (id < 0) {
			return null;
		}
		if (code == DATA && Integer.valueOf(1).equals(v.getAsInteger("is_primary"))) {
			onlyPrimary(helper.getWritableDatabase(), "_id=" + id, null);
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int code = matcher.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int n;
		if (code == CONTACTS || code == CONTACTS_ID) {
			// contacts are rebuilt from the raw contacts, which share their ids
			n = db.update("raw_contacts", values, withId(uri, code, selection), args);
		} else {
			n = db.update(table(code), values, withId(uri, code, selection), args);
		}
		if ((code == DATA || code == DATA_ID) && Integer.valueOf(1).equals(values.getAsInteger("is_primary"))) {
			onlyPrimary(db, withId(uri, code, selection), args);
		}
		changed();
		return n;
	}

	/** As on a device, a data row made primary is the only primary one of its raw contact and kind. */
	private static void onlyPrimary(SQLiteDatabase db, String where, String[] args) {
		Cursor c = db.query("data", new String[] { "_id", "raw_contact_id", "mimetype" }, where, args, null, null, null);
		while (c.moveToNext()) {
			db.execSQL("UPDATE data SET is_primary = 0, is_super_primary = 0 WHERE raw_contact_id = ? AND mimetype = ?"
					+ " AND _id <> ?", new Object[] { c.getLong(1), c.getString(2), c.getLong(0) });
		}
		c.close();
	}

	private static String part(ContentValues v, int column) {
		String part = v.getAsString("data" + column);
		return part == null ? "" : part;
	}

	private static String join(String a, String separator, String b) {
		return a + (a.length() > 0 && b.length() > 0 ? separator : "") + b;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int code = matcher.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = withId(uri, code, selection);
		int n;
		if (code == RAW || code == RAW_ID || code == CONTACTS || code == CONTACTS_ID) {
			String ids = "SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where);
			db.delete("data", "raw_contact_id IN (" + ids + ")", args);
			n = db.delete("raw_contacts", where, args);
		} else if (code == GROUPS || code == GROUPS_ID) {
			String ids = "SELECT _id FROM groups" + (where == null ? "" : " WHERE " + where);
			db.delete("data", "mimetype='vnd.android.cursor.item/group_membership' AND data1 IN (" + ids + ")", args);
			n = db.delete("groups", where, args);
		} else if ((code == DATA || code == DATA_ID) && where != null && where.length() > 0) {
			// as on a device, a data delete's selection may name the columns the data view joins in
			n = db.delete("data", "_id IN (SELECT _id FROM view_data WHERE " + where + ")", args);
		} else {
			n = db.delete(table(code), where, args);
		}
		changed();
		return n;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops)
			throws OperationApplicationException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		inBatch = true;
		try {
			ContentProviderResult[] r = super.applyBatch(ops);
			db.setTransactionSuccessful();
			return r;
		} finally {
			inBatch = false;
			db.endTransaction();
			changed();
		}
	}

	/** Rebuilds the contacts rows and tells the observers. */
	private void changed() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE contact_id IS NULL OR contact_id <> _id");
		db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT _id FROM raw_contacts WHERE deleted = 0)");
		db.execSQL("INSERT OR IGNORE INTO contacts (_id) SELECT _id FROM raw_contacts WHERE deleted = 0");
		// as on a device, a name row with an empty display name is named from its given and family names
		db.execSQL("UPDATE contacts SET"
				+ " display_name = coalesce((SELECT coalesce(nullif(data1, ''), trim(coalesce(data2, '') || ' ' || coalesce(data3, '')))"
				+ "   FROM data WHERE raw_contact_id = contacts._id AND mimetype = '" + NAME + "' LIMIT 1),"
				+ "  (SELECT data1 FROM data WHERE raw_contact_id = contacts._id AND mimetype IN ('" + PHONE + "', '" + EMAIL
				+ "') ORDER BY _id LIMIT 1)),"
				+ " photo_id = (SELECT _id FROM data WHERE raw_contact_id = contacts._id AND mimetype = '" + PHOTO
				+ "' AND data15 IS NOT NULL LIMIT 1),"
				+ " has_phone_number = EXISTS (SELECT 1 FROM data WHERE raw_contact_id = contacts._id AND mimetype = '" + PHONE + "'),"
				+ " starred = (SELECT starred FROM raw_contacts WHERE _id = contacts._id),"
				+ " custom_ringtone = (SELECT custom_ringtone FROM raw_contacts WHERE _id = contacts._id),"
				+ " times_contacted = (SELECT times_contacted FROM raw_contacts WHERE _id = contacts._id),"
				+ " lookup = '0r' || _id");
		if (inBatch) {
			return;
		}
		android.content.ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(ContactsContract.Data.CONTENT_URI, null);
		cr.notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
		cr.notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		cr.notifyChange(ContactsContract.Groups.CONTENT_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		// a raw contact's type, as the device gives it, so that an Edit intent on it finds its screen
		return matcher.match(uri) == RAW_ID ? ContactsContract.RawContacts.CONTENT_ITEM_TYPE : null;
	}
}
