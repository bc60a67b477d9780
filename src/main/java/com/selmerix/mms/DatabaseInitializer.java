package com.selmerix.mms;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.selmerix.yms.provider.ConfigTable;

/**
 * Opens the YMS message store once at start (the app's own data store is opened just before, when
 * AppDataLoader reads the user's card), so its tables are created or upgraded before the
 * conversation list and the observers read them.
 */
public final class DatabaseInitializer {
    private static final String[] ID_PROJECTION = { BaseColumns._ID };

    private DatabaseInitializer() {
    }

    public static void init(Context context) {
        try {
            Cursor c = context.getContentResolver().query(ConfigTable.CONTENT_URI, ID_PROJECTION,
                    null, null, "_id LIMIT 1");
            if (c != null) {
                c.close();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
}
