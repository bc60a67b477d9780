/*
 * Reads and writes rows through the content resolver, so every call here passes through
 * YmsProvider's URIs rather than touching the database directly. getOrCreateAccountId looks an
 * account name up and inserts it on a miss. getConfigValue and setConfigValue keep one config row
 * per key, limited by the clause from LoginHelper.getAccountClause(). clearOnlineStatus resets the
 * online flag on the friends rows that match that same clause.
 */
package com.selmerix.yms.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import com.selmerix.yms.social.LoginHelper;

public final class ContentHelper {
    private static final String[] ID_PROJECTION = new String[]{BaseColumns._ID};

    private static final String[] VALUE_PROJECTION = new String[]{"value"};

    /**
     * Returns 0 for a null or empty name, and also when an exception is thrown before an id has
     * been read or parsed, because id only changes once a step completes.
     */
    public static int getOrCreateAccountId(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
			return 0;
		}

        int id = 0;
        try {
            Cursor c = context.getContentResolver().query(AccountTable.CONTENT_URI,
                    ID_PROJECTION, "account=?", new String[]{account}, null);
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
            c.close();

            // A miss leaves id at 0, which AUTOINCREMENT keys do not produce because they start at
            // 1, so 0 means the name is not stored yet.
            if (id == 0) {
                ContentValues cv = new ContentValues();
                cv.put("account", account);
                Uri uri = context.getContentResolver().insert(AccountTable.CONTENT_URI, cv);
                // parseId reads the trailing row id that YmsProvider.insert appends to the table
                // URI, so the new _id comes back without a second query.
                id = (int) ContentUris.parseId(uri);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

        return id;
    }

    /**
     * Returns the value of the first matching row, or defaultValue when no row matches or the
     * query throws.
     */
    public static String getConfigValue(Context context, String key, String defaultValue) {
        String result = defaultValue;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
            		ConfigTable.CONTENT_URI,
                    VALUE_PROJECTION,
                    "type=? and " + LoginHelper.getAccountClause(), new String[]{key},
                    null);
            if (c.moveToFirst()) {
                result = c.getString(0);
            }
            c.close();
        } catch (Exception ex) {
            ex.getMessage();
        }

        return result;
    }

    /**
     * Sets is_online to 0 on every friends row that matches the account clause; unlike the other
     * helpers here, any exception reaches the caller.
     */
    public static void clearOnlineStatus(Context context) {
    	ContentResolver r = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("is_online", 0);
        r.update(FriendsTable.CONTENT_URI, cv, LoginHelper.getAccountClause(), null);
    }

    /**
     * A null value is ignored. Calling getConfigValue with a null default means a null result
     * signals that no row exists, so the key is inserted with the current account id; otherwise
     * the existing row for that key and account is updated in place.
     */
    public static void setConfigValue(Context context, String key, String value) {
        if (value == null) {
			return;
		}

        try {
            if (ContentHelper.getConfigValue(context, key, null) == null) {
            	ContentResolver r = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("type", key);
                cv.put("value", value);
                cv.put("account", LoginHelper.getAccountId());
                r.insert(ConfigTable.CONTENT_URI, cv);
            } else {
            	ContentResolver r = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                r.update(ConfigTable.CONTENT_URI, cv, "type=? and " + LoginHelper.getAccountClause(), new String[]{key});
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
}
