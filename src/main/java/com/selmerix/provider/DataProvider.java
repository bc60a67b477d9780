/*
 * Serves selmerix.db through a content provider. Each call matches the URI to an integer code,
 * looks up the TableInfo registered for that code, rewrites the selection for item URIs and runs
 * the operation on a database from DatabaseHelper. The matcher and the code map are static and
 * filled once by the static block. The helper belongs to each provider instance and is created in
 * onCreate, which the platform runs before any request. Writes notify the content resolver, so
 * cursors returned by query, which watch their request URI, can refresh.
 */
package com.selmerix.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Content provider over selmerix.db; each table answers a directory URI with code n and an item URI
 * with code n + 10.
 */
public class DataProvider extends ContentProvider {
  /**
   * -1 is the no-match code, which getTableInfo rejects with IllegalArgumentException.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(-1);
  /**
   * Keys are boxed URI codes and values the TableInfo for each code; a table's directory and item
   * codes have separate entries that differ only in MIME type.
   */
  private static final HashMap tableInfos = new HashMap();
  private DatabaseHelper dbHelper;

  private static TableInfo getTableInfo(Uri uri, int match) {
    if (match == -1)
      throw new IllegalArgumentException("Unknown URI " + uri);
    // A code the matcher knows but this map lacks also throws, so the two must be filled together,
    // as addTable does.
    TableInfo tableInfo = (TableInfo)tableInfos.get(match);

    if (tableInfo == null)
      throw new IllegalArgumentException("Unknown URI " + uri);

    return tableInfo;
  }

  // Item URIs (codes above 10) restrict the selection to the row id from the path.
  private static String buildSelection(int match, Uri uri, String selection) {
    // Item codes here are 11 to 17. For the path locs/5 with selection "num=?" the result is
    // "_id=5 AND (num=?)". Segment 1 is the id because segment 0 is the table name, and the "#"
    // pattern makes it numeric.
    if (match > 10)
    {
      selection = "_id=" + (String)uri.getPathSegments().get(
        1) + 
        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
    }

    return selection;
  }

  private static void addTable(TableInfo tableInfo, String itemMimeType, int code)
  {
    uriMatcher.addURI("com.selmerix.provider.Data", tableInfo.tableName, code);
    tableInfos.put(code, tableInfo);

    // The item code is the directory code plus 10, so 3 becomes 13; directory codes must stay
    // below 11 or the match > 10 tests would treat them as items.
    code += 10;
    uriMatcher.addURI("com.selmerix.provider.Data", tableInfo.tableName + "/#", code);
    tableInfos.put(code, new TableInfo(tableInfo, itemMimeType));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    int match = uriMatcher.match(uri);
    TableInfo tableInfo = getTableInfo(uri, match);

    if (tableInfo == null)
      throw new IllegalArgumentException("Unknown URI " + uri);

    int count = db.delete(tableInfo.tableName, buildSelection(match, uri, selection), selectionArgs);
    // Notifies the request URI even when no row was deleted.
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  @Override
  public String getType(Uri uri)
  {
    int match = uriMatcher.match(uri);
    TableInfo tableInfo = getTableInfo(uri, match);
    return tableInfo.mimeType;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    if (values == null) {
      throw new IllegalArgumentException("Bad content values");
    }
    int match = uriMatcher.match(uri);
    TableInfo tableInfo = getTableInfo(uri, match);

    // Rows can be inserted only through a directory URI; item URIs are rejected after the lookup.
    if (match > 10) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    long rowId = db.insert(tableInfo.tableName, null, values);

    // SQLiteDatabase.insert returns -1 on failure. On success the new row's URI, such as his/42
    // under the table's content URI, is both notified and returned.
    if (rowId > 0L)
    {
      Uri rowUri = ContentUris.withAppendedId(tableInfo.contentUri, rowId);
      getContext().getContentResolver().notifyChange(rowUri, null);
      return rowUri;
    }

    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate()
  {
    // SQLiteOpenHelper opens the database lazily, so creation or upgrade happens on the first
    // database request, not here.
    this.dbHelper = new DatabaseHelper(getContext());

    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    int match = uriMatcher.match(uri);
    TableInfo tableInfo = getTableInfo(uri, match);
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(tableInfo.tableName);

    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    Cursor cursor = builder.query(
      db, projection, 
      buildSelection(match, uri, selection), 
      selectionArgs, null, null, sortOrder);

    // Lets the returned cursor observe changes that delete, insert and update notify on this URI.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);

    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    int match = uriMatcher.match(uri);
    TableInfo tableInfo = getTableInfo(uri, match);

    SQLiteDatabase db = this.dbHelper.getWritableDatabase();

    int count = db.update(tableInfo.tableName, values, 
      buildSelection(match, uri, selection), selectionArgs);
    // Notified whatever the row count.
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  static
  {
    // Registers directory codes 1 to 7 and item codes 11 to 17; each table name doubles as its URI
    // path.
    addTable(new TableInfo("locs", LocsColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.loc"), "vnd.android.cursor.item/vnd.com.selmerix.loc", 1);

    addTable(new TableInfo("syncs", SyncsColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.sync"), "vnd.android.cursor.item/vnd.com.selmerix.sync", 2);

    addTable(new TableInfo("his", HisColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.his"), "vnd.android.cursor.item/vnd.com.selmerix.his", 3);

    addTable(new TableInfo("hisd", HisDetailColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.hisd"), "vnd.android.cursor.item/vnd.com.selmerix.hisd", 4);

    addTable(new TableInfo("mycard", MyCardColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.mycard"), "vnd.android.cursor.item/vnd.com.selmerix.mycard", 5);

    addTable(new TableInfo("ringtone", RingtoneColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.ring"), "vnd.android.cursor.item/vnd.com.selmerix.ring", 6);

    addTable(new TableInfo("recommend", RecommendColumns.contentUri, "vnd.android.cursor.dir/vnd.com.selmerix.recommend"), "vnd.android.cursor.item/vnd.com.selmerix.recommend", 7);
  }
}
