/*
 * Maps one sync-count row to public fields by column position, so the order in PROJECTION must
 * match the indexes 0 to 7 that fromCursor reads. The counters default to 0, but fromCursor
 * overwrites each one from the row.
 */
package com.selmerix.data;

import android.database.Cursor;

public final class CallRecordSync {

    public static final String[] PROJECTION = new String[]{
            "_id", "sctype",
            "cadd", "cmod", "cdel",
            "sadd", "smod", "sdel"};

    /**
     * Assumes a cursor queried with PROJECTION and positioned on a row.
     */
    public static CallRecordSync fromCursor(Cursor cursor) {
        CallRecordSync record = new CallRecordSync();
        record.recordId = cursor.getInt(0);
        record.syncType = cursor.getInt(1);
        record.contactAdds = cursor.getInt(2);
        record.contactMods = cursor.getInt(3);
        record.contactDels = cursor.getInt(4);
        record.syncAdds = cursor.getInt(5);
        record.syncMods = cursor.getInt(6);
        record.syncDels = cursor.getInt(7);

        return record;
    }

    public int recordId;

    public int syncType;

    public int contactAdds = 0;

    public int contactMods = 0;

    public int contactDels = 0;

    public int syncAdds = 0;

    public int syncMods = 0;

    public int syncDels = 0;

}
