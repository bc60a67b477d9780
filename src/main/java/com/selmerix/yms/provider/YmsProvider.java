/*
 * Exposes the tables built by DatabaseHelper under the authority com.selmerix.yms. A static
 * UriMatcher turns each path into an integer code, and insert, query, update and delete switch on
 * that code to pick a table. Only update and delete accept the item paths message/# and
 * group_message/#, adding an _id test through buildIdSelection. Writes that change rows call
 * notifyChange, and query registers its cursor on the requested URI so observers see those
 * changes. Paths that match no code throw IllegalArgumentException.
 */
package com.selmerix.yms.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class YmsProvider extends ContentProvider {
    /**
     * Shared by all instances and filled once in the static block below.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Set in onCreate; every other method dereferences it, so it relies on onCreate having run
     * first.
     */
    private DatabaseHelper dbHelper = null;

    static {
        // Codes 1 to 6, 8 and 9 name whole tables, and 10 and 11 name single rows. A path that
        // matches none of them returns NO_MATCH and reaches the default branch of each switch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.selmerix.yms", "account", 1);
        uriMatcher.addURI("com.selmerix.yms", "config", 2);
        uriMatcher.addURI("com.selmerix.yms", "friends", 3);
        uriMatcher.addURI("com.selmerix.yms", "message", 4);
        // In UriMatcher, '#' matches only a numeric segment, so message/abc yields NO_MATCH.
        uriMatcher.addURI("com.selmerix.yms", "message/#", 10);
        uriMatcher.addURI("com.selmerix.yms", "group_message", 5);
        uriMatcher.addURI("com.selmerix.yms", "group_message/#", 11);
        uriMatcher.addURI("com.selmerix.yms", "yms_group", 6);
        uriMatcher.addURI("com.selmerix.yms", "file_transfer", 8);
        uriMatcher.addURI("com.selmerix.yms", "thread_ids", 9);
    }

    // Append an id test to a SELECT
    private static String buildIdSelection(Uri uri, String where) {
        // Segment 0 is the table name and segment 1 is the number matched by '#'. For example,
        // message/42 with where "read=0 OR locked=1" gives "_id=42 AND (read=0 OR locked=1)", and
        // the parentheses keep the OR from bypassing the id test. whereArgs pass through
        // unchanged, so placeholders in where still line up.
        String rowId = uri.getPathSegments().get(1);
        if (TextUtils.isEmpty(where)) {
            return "_id=" + rowId;
        } else {
            return "_id=" + rowId + " AND (" + where + ")";
        }
    }

    /**
     * Deletes from the table chosen by the URI code and returns the number of rows removed; for
     * codes 10 and 11 only the row named in the path, further narrowed by where, is removed.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String finalWhere;
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("account", where, whereArgs);
                break;
            case 2:
                count = db.delete("config", where, whereArgs);
                break;
            case 3:
                count = db.delete("friends", where, whereArgs);
                break;
            case 4:
                count = db.delete("message", where, whereArgs);
                break;
            case 5:
                count = db.delete("group_message", where, whereArgs);
                break;
            case 6:
                count = db.delete("yms_group", where, whereArgs);
                break;
            case 8:
                count = db.delete("file_transfer", where, whereArgs);
                break;
            case 9:
                count = db.delete("thread_ids", where, whereArgs);
                break;
            case 10:
                finalWhere = buildIdSelection(uri, where);
                count = db.delete("message", finalWhere, whereArgs);
                break;
            case 11:
                finalWhere = buildIdSelection(uri, where);
                count = db.delete("group_message", finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified only when at least one row was removed, and on the URI exactly as
        // given, so an item delete reports the item URI.
        if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
        return count;
    }

    /**
     * Returns null for every URI, known or not.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only whole-table codes are accepted here; the item paths 10 and 11 fall to the default
     * branch and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table = null;
        Uri uriPrefix = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "account";
                uriPrefix = AccountTable.CONTENT_URI;
                break;
            case 2:
                table = "config";
                uriPrefix = ConfigTable.CONTENT_URI;
                break;
            case 3:
                table = "friends";
                uriPrefix = FriendsTable.CONTENT_URI;
                break;
            case 4:
                table = "message";
                uriPrefix = MessageTable.CONTENT_URI;
                break;
            case 5:
                table = "group_message";
                uriPrefix = GroupMessageTable.CONTENT_URI;
                break;
            case 6:
                table = "yms_group";
                uriPrefix = YmsGroupTable.CONTENT_URI;
                break;
            case 8:
                table = "file_transfer";
                uriPrefix = FileTransferTable.CONTENT_URI;
                break;
            case 9:
                table = "thread_ids";
                uriPrefix = ThreadIdsTable.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Passing "_id" as the null-column hack lets an empty ContentValues still insert a row
        // filled with defaults. SQLiteDatabase.insert returns -1 on failure, for example when a
        // NOT NULL column is missing, and the check below turns that into an SQLException.
        long insertId = db.insert(table, "_id", values);
        if (insertId <= 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

        // The returned URI is the table URI with the new id appended (for example .../message/7),
        // which ContentHelper parses to get the id; the change notification goes to that same item
        // URI.
        Uri noteUri = ContentUris.withAppendedId(uriPrefix, insertId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    /**
     * Builds the helper, whose constructor opens the database, so schema creation or upgrade runs
     * when the provider starts.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Like insert, this accepts only the eight table codes, so an item path such as message/5
     * throws here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("account");
                break;
            case 2:
                qb.setTables("config");
                break;
            case 3:
                qb.setTables("friends");
                break;
            case 4:
                qb.setTables("message");
                break;
            case 5:
                qb.setTables("group_message");
                break;
            case 6:
                qb.setTables("yms_group");
                break;
            case 8:
                qb.setTables("file_transfer");
                break;
            case 9:
                qb.setTables("thread_ids");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // When the caller gives no sort order, rows come back in _id order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = BaseColumns._ID;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, where, whereArgs, null, null, orderBy);
        // Registers the cursor for change notifications on this URI, so the notifyChange calls in
        // insert, update and delete can tell its observers that the data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Mirrors delete: the same codes, the same _id test for item URIs, and a notification only
     * when at least one row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;

        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("account", values, where, whereArgs);
                break;
            case 2:
                count = db.update("config", values, where, whereArgs);
                break;
            case 3:
                count = db.update("friends", values, where, whereArgs);
                break;
            case 4:
                count = db.update("message", values, where, whereArgs);
                break;
            case 5:
                count = db.update("group_message", values, where, whereArgs);
                break;
            case 6:
                count = db.update("yms_group", values, where, whereArgs);
                break;
            case 8:
                count = db.update("file_transfer", values, where, whereArgs);
                break;
            case 9:
                count = db.update("thread_ids", values, where, whereArgs);
                break;
            case 10:
                finalWhere = buildIdSelection(uri, where);
                count = db.update("message", values, finalWhere, whereArgs);
                break;
            case 11:
                finalWhere = buildIdSelection(uri, where);
                count = db.update("group_message", values, finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (count > 0) {
        	getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
