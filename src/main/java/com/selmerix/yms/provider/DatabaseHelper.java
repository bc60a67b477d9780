/*
 * Creates and versions the SQLite file behind YmsProvider. onCreate builds eight tables (account,
 * config, friends, message, group_message, yms_group, file_transfer and thread_ids), each keyed by
 * an AUTOINCREMENT _id. Every table except account carries an integer account column, which ties
 * its rows to an id from the account table. onUpgrade has no step-by-step migration: it drops all
 * eight tables and reruns onCreate, so stored rows are lost whenever it runs.
 */
package com.selmerix.yms.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper
{

	DatabaseHelper(Context context)
	{
		// Version 14; raising this number makes SQLiteOpenHelper call onUpgrade on an existing
		// database file.
		super(context, "yms.db", null, 14);
		// Opening the database here runs onCreate or onUpgrade while the helper is being built,
		// rather than at the first query, so schema work happens when YmsProvider.onCreate
		// constructs the helper.
		this.getWritableDatabase();
	}

	public final void onCreate(SQLiteDatabase db)
	{
		// Maps account names to the integer ids that the other tables store in their account
		// column; ContentHelper.getOrCreateAccountId fills it.
		String sql =
			"CREATE TABLE account ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account TEXT NOT NULL"
				+ ");";
		db.execSQL(sql);
		
		// Key/value rows: type holds the key and account the owner. ContentHelper keeps at most
		// one row per key and account by updating an existing row before it would insert a new
		// one.
		sql =
				"CREATE TABLE config ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "account INTEGER NOT NULL,"
                    + "type TEXT NOT NULL,"
					+ "value TEXT NOT NULL"
					+ ");";
		db.execSQL(sql);

		// Defaults let a row be inserted with only uid and account. is_online starts at 0, the
		// same value ContentHelper.clearOnlineStatus writes back.
		sql =
			"CREATE TABLE friends ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid TEXT NOT NULL,"
				+ "account INTEGER NOT NULL,"
				+ "is_friend INTEGER DEFAULT 1,"
				+ "nick_name TEXT DEFAULT '',"
				+ "phone TEXT DEFAULT '',"
				+ "state INTEGER DEFAULT 0,"
				+ "is_online INTEGER DEFAULT 0"
				+ ");";
		db.execSQL(sql);
		// These indexes cover lookups by uid, by phone and by online state.
		db.execSQL("CREATE INDEX friends_id_index ON friends(uid);");
		db.execSQL("CREATE INDEX friends_phone_index ON friends(phone);");
		db.execSQL("CREATE INDEX friends_is_online_index ON friends(is_online);");

		// target_uid and body are NOT NULL with no default, so an insert without them is rejected
		// and YmsProvider.insert then throws SQLException.
		sql =
			"CREATE TABLE message ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "server_msg_id INTEGER DEFAULT 0,"
				+ "thread_id INTEGER DEFAULT 0,"
				+ "account INTEGER NOT NULL,"
				+"date INTEGER DEFAULT 0,"
				+"address TEXT DEFAULT '',"
                + "target_uid TEXT NOT NULL,"
                + "body TEXT NOT NULL,"
				+ "read INTEGER DEFAULT 1,"
				+ "type INTEGER DEFAULT 1,"
				+"locked INTEGER DEFAULT 0,"
				+"attached_file_id INTEGER DEFAULT 0 ,"
				+"attached_file_type INTEGER DEFAULT 0 "
				+");";
		db.execSQL(sql);
		db.execSQL("CREATE INDEX message_id_index ON message(_id);");
		db.execSQL("CREATE INDEX message_server_msg_id_index ON message(server_msg_id);");
		db.execSQL("CREATE INDEX message_thread_id_index ON message(thread_id);");
		db.execSQL("CREATE INDEX message_target_uid_index ON message(target_uid);");
		db.execSQL("CREATE INDEX message_date_index ON message(date);");

		// Same layout as message, but with group_id in place of thread_id, and target_uid defaults
		// to '' here instead of being required.
		sql =
			"CREATE TABLE group_message ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "server_msg_id INTEGER DEFAULT 0,"
				+ "group_id INTEGER DEFAULT 0,"
				+ "account INTEGER NOT NULL,"
				+"date INTEGER DEFAULT 0,"
				+"address TEXT DEFAULT '',"
                + "target_uid TEXT DEFAULT '',"
                + "body TEXT NOT NULL,"
				+ "read INTEGER DEFAULT 1,"
				+ "type INTEGER DEFAULT 1,"
				+"locked INTEGER DEFAULT 0,"
				+"attached_file_id INTEGER DEFAULT 0 ,"
				+"attached_file_type INTEGER DEFAULT 0"
				+");";
		db.execSQL(sql);
		db.execSQL("CREATE INDEX group_message_id_index ON group_message(_id);");
		db.execSQL("CREATE INDEX group_message_server_msg_id_index ON group_message(server_msg_id);");
		db.execSQL("CREATE INDEX group_message_group_id_index ON group_message(group_id);");
		db.execSQL("CREATE INDEX group_message_target_uid_index ON group_message(target_uid);");
		db.execSQL("CREATE INDEX group_message_date_index ON group_message(date);");
		
		// Keeps a separate gid column beside the local _id, and indexes both gid and last_date.
		sql =
			"CREATE TABLE yms_group ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "gid INTEGER DEFAULT 0,"
				+ "account INTEGER NOT NULL,"
				+ "name TEXT DEFAULT '',"
				+ "member_count INTEGER DEFAULT 0,"
				+ "state INTEGER DEFAULT 0,"
				+ "last_date INTEGER DEFAULT 0,"
			    + "snippet TEXT DEFAULT '',"
			    + "member_mod_time INTEGER DEFAULT 0,"
			    + "member_list TEXT DEFAULT ''"
				+");";
		db.execSQL(sql);
		db.execSQL("CREATE INDEX group_id_index ON yms_group(gid);");
		db.execSQL("CREATE INDEX group_last_date_index ON yms_group(last_date);");

		// Apart from account, name is the only column without a default, so a row must give at
		// least those two; size, state and offset start at 0.
		sql =
			"CREATE TABLE file_transfer ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "account INTEGER NOT NULL,"
				+ "insert_time INTEGER DEFAULT 0,"
				+ "last_active_time INTEGER DEFAULT 0,"
				+ "name TEXT NOT NULL,"
				+ "size INTEGER DEFAULT 0,"
			    + "md5 TEXT DEFAULT '',"
				+ "file_type INTEGER DEFAULT 0, "
				+ "state INTEGER DEFAULT 0,"
				+ "offset INTEGER DEFAULT 0,"
				+ "local_thumbnail_path TEXT DEFAULT '',"
				+ "remote_thumbnail_url TEXT DEFAULT '',"
				+ "local_path TEXT DEFAULT '',"
				+ "remote_url TEXT DEFAULT ''"
				+ ");";
		db.execSQL(sql);
		db.execSQL("CREATE INDEX file_id_index ON file_transfer(_id);");
		
		// Both columns are required, so each row must name its account and an address_list.
		sql =
				"CREATE TABLE thread_ids ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "account INTEGER NOT NULL,"
					+ "address_list TEXT NOT NULL"
					+ ");";
			db.execSQL(sql);
	}

    /**
     * oldVersion and newVersion are not read, so every upgrade takes the same path. The drop order
     * does not matter because no foreign keys link the tables, and IF EXISTS lets the drops pass
     * even when a table is missing.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS account");
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("DROP TABLE IF EXISTS friends");
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS group_message");
        db.execSQL("DROP TABLE IF EXISTS yms_group");
        db.execSQL("DROP TABLE IF EXISTS file_transfer");
        db.execSQL("DROP TABLE IF EXISTS thread_ids");
        this.onCreate(db);
    }
}
