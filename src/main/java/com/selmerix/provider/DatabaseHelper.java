/*
 * Creates and migrates the SQLite schema behind DataProvider, kept in selmerix.db at schema
 * version 13. A fresh install runs onCreate, which builds all seven tables. An existing older
 * database runs onUpgrade, which either rebuilds from scratch or adds the missing tables one
 * version at a time. The statements for mycard, ringtone and recommend appear in both methods and
 * must change together so new and upgraded databases match.
 */
package com.selmerix.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
  DatabaseHelper(Context context) {
    // Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
    // throws unless its chain of steps reaches the new number.
    super(context, "selmerix.db", null, 13);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE locs (" + 
      "_id INTEGER PRIMARY KEY," + 
      "num TEXT NOT NULL," + 
      "loc TEXT NOT NULL," + 
      "date INTEGER," + 
      "data1 INTEGER," + 
      "data2 INTEGER," + 
      "data3 TEXT," + 
      "data4 TEXT" + 
      ");");

    db.execSQL("CREATE TABLE syncs (" + 
      "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
      "itemid INTEGER NOT NULL," + 
      "version INTEGER," + 
      "account_name TEXT," + 
      "account_type TEXT," + 
      "task_type INTEGER NOT NULL," + 
      "status INTEGER," + 
      "member TEXT," + 
      "is_mycard INTEGER," + 
      "data1 INTEGER," + 
      "data2 INTEGER," + 
      "data3 TEXT," + 
      "data4 TEXT" + 
      ");");

    // In SQLite a declared type of LONG gets numeric affinity, so whole numbers in these columns
    // are still stored as integers.
    db.execSQL("CREATE TABLE his (" + 
      "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
      "date LONG NOT NULL," + 
      "state INTEGER NOT NULL," + 
      "logid LONG NOT NULL," + 
      "usedtime LONG," + 
      "usednet INTEGER," + 
      "data1 INTEGER," + 
      "data2 INTEGER," + 
      "data3 TEXT," + 
      "data4 TEXT" + 
      ");");

    // Unlike the other tables, _id here is a plain INTEGER with no primary key, so several rows
    // may share one id and it is not an alias for rowid.
    db.execSQL("CREATE TABLE hisd (" + 
      "_id INTEGER," + 
      "sctype INTEGER," + 
      "cadd INTEGER," + 
      "cmod INTEGER," + 
      "cdel INTEGER," + 
      "sadd INTEGER," + 
      "smod INTEGER," + 
      "sdel INTEGER," + 
      "data1 INTEGER," + 
      "data2 INTEGER," + 
      "data3 TEXT," + 
      "data4 TEXT" + 
      ");");

    db.execSQL("CREATE TABLE mycard (" + 
      "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
      "field_name TEXT NOT NULL DEFAULT ''," + 
      "label TEXT DEFAULT ''," + 
      "custom_label TEXT," + 
      "version INTEGER NOT NULL DEFAULT 0," + 
      "type INTEGER NOT NULL DEFAULT 0," + 
      "sub_type INTEGER NOT NULL DEFAULT 0," + 
      "dirty INTEGER NOT NULL DEFAULT 0," + 
      "data1 TEXT," + 
      "data2 TEXT," + 
      "data3 TEXT," + 
      "data4 TEXT," + 
      "data5 TEXT," + 
      "data6 TEXT," + 
      "data7 TEXT," + 
      "data8 TEXT," + 
      "data9 TEXT," + 
      "data10 TEXT," + 
      "data11 TEXT," + 
      "data12 TEXT," + 
      "data13 TEXT," + 
      "data14 TEXT," + 
      "data15 TEXT" + 
      ");");


    db.execSQL("CREATE TABLE ringtone (" + 
      "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
      "group_id LONG NOT NULL," + 
      "ringtone TEXT" + 
      ");");


    db.execSQL("CREATE TABLE recommend (" + 
      "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
      "display_name TEXT NOT NULL," + 
      "link TEXT NOT NULL," + 
      "icon_url TEXT DEFAULT ''," + 
      "icon BLOB" + 
      ");");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Versions below 10 are not migrated: locs, syncs, his and hisd are dropped with their data,
    // and onCreate builds all seven tables afresh.
    if (oldVersion < 10) {
      db.execSQL("DROP TABLE IF EXISTS locs");
      db.execSQL("DROP TABLE IF EXISTS syncs");
      db.execSQL("DROP TABLE IF EXISTS his");
      db.execSQL("DROP TABLE IF EXISTS hisd");

      onCreate(db);
    } else {
      // From 10 on, each block adds one table and bumps oldVersion, so the blocks run in sequence.
      // Starting at 11, for example, the ringtone block takes it to 12 and the recommend block to
      // 13.
      if (oldVersion == 10) {
        db.execSQL("CREATE TABLE mycard (" + 
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
          "field_name TEXT NOT NULL DEFAULT ''," + 
          "label TEXT DEFAULT ''," + 
          "custom_label TEXT," + 
          "version INTEGER NOT NULL DEFAULT 0," + 
          "type INTEGER NOT NULL DEFAULT 0," + 
          "sub_type INTEGER NOT NULL DEFAULT 0," + 
          "dirty INTEGER NOT NULL DEFAULT 0," + 
          "data1 TEXT," + 
          "data2 TEXT," + 
          "data3 TEXT," + 
          "data4 TEXT," + 
          "data5 TEXT," + 
          "data6 TEXT," + 
          "data7 TEXT," + 
          "data8 TEXT," + 
          "data9 TEXT," + 
          "data10 TEXT," + 
          "data11 TEXT," + 
          "data12 TEXT," + 
          "data13 TEXT," + 
          "data14 TEXT," + 
          "data15 TEXT" + 
          ");");
        oldVersion++;
      }

      if (oldVersion == 11) {
        db.execSQL("CREATE TABLE ringtone (" + 
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
          "group_id LONG NOT NULL," + 
          "ringtone TEXT" + 
          ");");
        oldVersion++;
      }

      if (oldVersion == 12) {
        db.execSQL("CREATE TABLE recommend (" + 
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
          "display_name TEXT NOT NULL," + 
          "link TEXT NOT NULL," + 
          "icon_url TEXT DEFAULT ''," + 
          "icon BLOB" + 
          ");");
        oldVersion++;
      }

      // Catches a target no step reaches, such as raising the helper's version to 14 without
      // adding a block.
      if (oldVersion != newVersion)
        throw new IllegalStateException("error upgrading the database to version " + newVersion);
    }
  }
}
