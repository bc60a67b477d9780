/*
 * Stand-in: the Android telephony message providers (authorities sms, mms and mms-sms), which
 * Robolectric lacks, one SQLite database behind all three.
 * Tables sms, pdu (MMS, dates in seconds), addr, part, threads and canonical_addresses.
 * - content://sms[/#], sms/inbox|sent|draft|outbox|failed|queued[/#]: a box path filters and sets
 *   type (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued). An insert without a thread id
 *   gets the thread of its address (";"-separated addresses make one thread).
 * - content://mms[/#], mms/inbox|sent|drafts|outbox, mms/#/addr, mms/#/part (the parts of one MMS),
 *   mms/part/# (its content through openFile, kept in a cache file).
 * - content://mms-sms/threadID?recipient=..: the thread id for the recipients, made when absent
 *   (what Telephony.Threads.getOrCreateThreadId asks); mms-sms/conversations = threads;
 *   mms-sms/canonical-addresses.
 * Projections, selections and sort orders go to SQLite as given (non-strict SQLiteQueryBuilder),
 * so the app's queries that name another table in the projection ("... from threads where ... --")
 * or pass GROUP BY and LIMIT through the selection and order work as on a device. After each write
 * the threads' date, message_count, snippet and read are recomputed; a delete drops threads left
 * without messages. Observers of content://mms-sms/, content://sms and content://mms are told.
 */
package com.selmerix.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SmsMmsProviderStub extends ContentProvider {
	private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
	private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person INTEGER, date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0, protocol INTEGER,"
						+ " read INTEGER NOT NULL DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1,"
						+ " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
						+ " locked INTEGER NOT NULL DEFAULT 0, error_code INTEGER NOT NULL DEFAULT 0, mode INTEGER)");
				db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
						+ " date_sent INTEGER NOT NULL DEFAULT 0, msg_box INTEGER, read INTEGER NOT NULL DEFAULT 0,"
						+ " seen INTEGER NOT NULL DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT,"
						+ " exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER,"
						+ " rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
						+ " retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER,"
						+ " d_rpt INTEGER, locked INTEGER NOT NULL DEFAULT 0, text_only INTEGER NOT NULL DEFAULT 0, mode INTEGER)");
				db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
						+ " address TEXT, type INTEGER, charset INTEGER)");
				db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER NOT NULL DEFAULT 0,"
						+ " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
						+ " _data TEXT, text TEXT)");
				db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL DEFAULT 0,"
						+ " message_count INTEGER NOT NULL DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
						+ " snippet_cs INTEGER NOT NULL DEFAULT 0, snippet_charset INTEGER NOT NULL DEFAULT 0,"
						+ " read INTEGER NOT NULL DEFAULT 1, type INTEGER NOT NULL DEFAULT 0, error INTEGER NOT NULL DEFAULT 0,"
						+ " has_attachment INTEGER NOT NULL DEFAULT 0, mode INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** What a uri names: the table, the box (type or msg_box value, 0 = all) and an item id. */
	private static final class Target {
		String table;
		String boxColumn;
		int box;
		long id = -1;
		long msg = -1;
	}

	private static Target target(Uri uri) {
		Target t = new Target();
		String auth = uri.getAuthority();
		List<String> seg = uri.getPathSegments();
		if ("mms-sms".equals(auth)) {
			String first = seg.isEmpty() ? "" : seg.get(0);
			t.table = first.equals("canonical-addresses") ? "canonical_addresses" : "threads";
			if (seg.size() > 1 && first.equals("conversations")) {
				t.id = Long.parseLong(seg.get(1));
			}
			return t;
		}
		boolean sms = "sms".equals(auth);
		t.table = sms ? "sms" : "pdu";
		t.boxColumn = sms ? "type" : "msg_box";
		List<String> boxes = sms ? SMS_BOXES : MMS_BOXES;
		for (String s : seg) {
			if (s.matches("\\d+")) {
				t.id = Long.parseLong(s);
			} else if (s.equals("addr")) {
				t.table = "addr";
			} else if (s.equals("part")) {
				t.table = "part";
				t.msg = t.id;
				t.id = -1;
			} else if (boxes.indexOf(s) > 0) {
				t.box = boxes.indexOf(s);
			}
		}
		return t;
	}

	private static String where(Target t, String selection) {
		ArrayList<String> parts = new ArrayList<String>();
		if (t.table.equals("addr")) {
			parts.add("msg_id=" + t.id);
		} else if (t.msg >= 0) {
			parts.add("mid=" + t.msg);
		}
		if (!t.table.equals("addr") && t.id >= 0) {
			parts.add("_id=" + t.id);
		}
		if (t.box > 0 && !t.table.equals("addr")) {
			parts.add(t.boxColumn + "=" + t.box);
		}
		if (selection != null && selection.length() > 0) {
			parts.add("(" + selection + ")");
		}
		return parts.isEmpty() ? null : android.text.TextUtils.join(" AND ", parts);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> seg = uri.getPathSegments();
		if ("mms-sms".equals(uri.getAuthority()) && !seg.isEmpty() && seg.get(0).equals("threadID")) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { threadFor(uri.getQueryParameters("recipient")) });
			return c;
		}
		Target t = target(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t.table);
		// the uri's own conditions go before the caller's selection, which stays as given
		String own = where(t, null);
		if (own != null) {
			qb.appendWhere(own);
		}
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return new DeviceCursor(c);
	}

	/** The thread of exactly these recipients, made when there is none. */
	private long threadFor(List<String> recipients) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<Long> ids = new ArrayList<Long>();
		for (String r : recipients) {
			String a = r.trim();
			if (a.length() == 0) {
				continue;
			}
			Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[] { a });
			long id;
			if (c.moveToFirst()) {
				id = c.getLong(0);
			} else {
				ContentValues v = new ContentValues();
				v.put("address", a);
				id = db.insert("canonical_addresses", null, v);
			}
			c.close();
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		Collections.sort(ids);
		String key = android.text.TextUtils.join(" ", ids);
		Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { key });
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("recipient_ids", key);
		v.put("date", System.currentTimeMillis());
		return db.insert("threads", null, v);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues v = new ContentValues(values);
		if (t.table.equals("addr")) {
			v.put("msg_id", t.id);
		} else if (t.table.equals("part")) {
			v.put("mid", t.msg);
		} else if (!t.table.equals("threads") && !t.table.equals("canonical_addresses")) {
			if (t.box > 0) {
				v.put(t.boxColumn, t.box);
			}
			if (t.table.equals("sms")) {
				if (!v.containsKey("date")) {
					v.put("date", System.currentTimeMillis());
				}
				if (!v.containsKey("read")) {
					Integer type = v.getAsInteger("type");
					v.put("read", type != null && type == 1 ? 0 : 1);
				}
				Long thread = v.getAsLong("thread_id");
				if ((thread == null || thread <= 0) && v.getAsString("address") != null) {
					v.put("thread_id", threadFor(Arrays.asList(v.getAsString("address").split(";"))));
				}
			} else if (!v.containsKey("date")) {
				v.put("date", System.currentTimeMillis() / 1000);
			}
		}
		long id = helper.getWritableDatabase().insert(t.table, null, v);
		if (id < 0) {
			return null;
		}
		changed(false);
		Uri base = t.table.equals("sms") ? Uri.parse("content://sms") : t.table.equals("pdu") ? Uri.parse("content://mms")
				: t.table.equals("part") ? Uri.parse("content://mms/part") : uri;
		return ContentUris.withAppendedId(base, id);
	}

	/** A part's content, in a file of the app's cache named after the part, as _data. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Target t = target(uri);
		if (!t.table.equals("part") || t.id < 0) {
			throw new FileNotFoundException(uri.toString());
		}
		File file = new File(getContext().getCacheDir(), "mms_part_" + t.id);
		ContentValues v = new ContentValues();
		v.put("_data", file.getPath());
		helper.getWritableDatabase().update("part", v, "_id=" + t.id, null);
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		Target t = target(uri);
		int n = helper.getWritableDatabase().update(t.table, values, where(t, selection), args);
		changed(false);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		Target t = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int n;
		if (t.table.equals("threads")) {
			String w = where(t, selection);
			String ids = "SELECT _id FROM threads" + (w == null ? "" : " WHERE " + w);
			n = db.delete("sms", "thread_id IN (" + ids + ")", args);
			n += db.delete("pdu", "thread_id IN (" + ids + ")", args);
		} else {
			n = db.delete(t.table, where(t, selection), args);
		}
		changed(true);
		return n;
	}

	private void changed(boolean dropEmpty) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM addr WHERE msg_id NOT IN (SELECT _id FROM pdu)");
		db.execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu)");
		if (dropEmpty) {
			db.execSQL("DELETE FROM threads WHERE _id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL)"
					+ " AND _id NOT IN (SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL)");
		}
		db.execSQL("UPDATE threads SET"
				+ " date = max(date, coalesce((SELECT max(date) FROM sms WHERE thread_id = threads._id), 0),"
				+ "  coalesce((SELECT max(date) * 1000 FROM pdu WHERE thread_id = threads._id), 0)),"
				+ " message_count = (SELECT count(*) FROM sms WHERE thread_id = threads._id AND type <> 3)"
				+ "  + (SELECT count(*) FROM pdu WHERE thread_id = threads._id AND msg_box <> 3),"
				+ " snippet = (SELECT body FROM sms WHERE thread_id = threads._id ORDER BY date DESC LIMIT 1),"
				+ " read = CASE WHEN EXISTS (SELECT 1 FROM sms WHERE thread_id = threads._id AND read = 0)"
				+ "  OR EXISTS (SELECT 1 FROM pdu WHERE thread_id = threads._id AND read = 0) THEN 0 ELSE 1 END");
		android.content.ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(Uri.parse("content://sms"), null);
		cr.notifyChange(Uri.parse("content://mms"), null);
		cr.notifyChange(Uri.parse("content://mms-sms/"), null);
		cr.notifyChange(Uri.parse("content://mms-sms/conversations"), null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
