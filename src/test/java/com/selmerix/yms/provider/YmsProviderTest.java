package com.selmerix.yms.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YmsProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insert(Uri table, int account, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("account", account);
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("target_uid", "10002");
        return resolver.insert(table, v);
    }

    private String bodies(Uri table, int account) {
        StringBuilder sb = new StringBuilder();
        Cursor c = resolver.query(table, new String[] {"body"}, "account=?",
                new String[] {String.valueOf(account)}, "date");
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void storesAndReturnsMessagesPerAccount() {
        insert(MessageTable.CONTENT_URI, 1, "13800000002", "second", 2000);
        Uri first = insert(MessageTable.CONTENT_URI, 1, "13800000002", "first", 1000);
        insert(MessageTable.CONTENT_URI, 2, "13800000003", "other account", 1500);
        insert(GroupMessageTable.CONTENT_URI, 1, "13800000002", "to the group", 3000);

        assertEquals("first;second;", bodies(MessageTable.CONTENT_URI, 1));
        assertEquals("other account;", bodies(MessageTable.CONTENT_URI, 2));
        assertEquals("to the group;", bodies(GroupMessageTable.CONTENT_URI, 1));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals("second;", bodies(MessageTable.CONTENT_URI, 1));
    }

    @Test
    public void rowUriDeleteKeepsTheCallersCondition() {
        Uri row = insert(MessageTable.CONTENT_URI, 1, "13800000002", "kept", 1000);
        assertEquals(0, resolver.delete(row, "read=0", null));
        assertEquals("kept;", bodies(MessageTable.CONTENT_URI, 1));
    }
}
