/*
 * Maps one row of a call-record table to public fields by column position, so PROJECTION must keep
 * the order that fromCursor reads, 0 to 5. The items list starts empty and is not filled here.
 */
package com.selmerix.data;

import android.database.Cursor;

import java.util.ArrayList;

public final class CallRecord {

    public static final String[] PROJECTION = new String[]{
            "_id", "date", "state", "logid", "usedtime", "usednet"};

    /**
     * Assumes the cursor was queried with PROJECTION and is already positioned on a row.
     */
    public static CallRecord fromCursor(Cursor cursor) {

        CallRecord record = new CallRecord();
        record.recordId = cursor.getInt(0);
        record.date = cursor.getLong(1);
        record.state = cursor.getInt(2);
        record.logId = cursor.getLong(3);
        record.usedTime = cursor.getLong(4);
        record.usedNet = cursor.getInt(5);
        return record;
    }

    public int recordId;

    public long date;

    public int state;

    public long logId;

    public long usedTime;

    public int usedNet;

    public ArrayList items = new ArrayList();
}
