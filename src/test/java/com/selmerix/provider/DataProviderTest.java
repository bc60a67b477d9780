package com.selmerix.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
  private ContentResolver resolver;

  @Before public void setUp() {
    Robolectric.setupContentProvider(DataProvider.class, "com.selmerix.provider.Data");
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  @Test public void ringtoneAndRecommendRowsComeBack() {
    ContentValues ring = new ContentValues();
    ring.put("group_id", 7L);
    ring.put("ringtone", "content://media/internal/audio/media/3");
    Uri ringUri = resolver.insert(RingtoneColumns.contentUri, ring);
    ContentValues rec = new ContentValues();
    rec.put("display_name", "Notes");
    rec.put("link", "http://localhost/notes");
    resolver.insert(RecommendColumns.contentUri, rec);

    Cursor c = resolver.query(ringUri, new String[] {"group_id", "ringtone"}, null, null, null);
    assertTrue(c.moveToFirst());
    assertEquals(7L, c.getLong(0));
    assertEquals("content://media/internal/audio/media/3", c.getString(1));
    c.close();
    c = resolver.query(RecommendColumns.contentUri, new String[] {"display_name", "link"}, "display_name=?", new String[] {"Notes"}, null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals("http://localhost/notes", c.getString(1));
    c.close();
    assertEquals("vnd.android.cursor.item/vnd.com.selmerix.ring", resolver.getType(ringUri));
  }

  @Test public void itemUriNarrowsUpdateAndDelete() {
    ContentValues ring = new ContentValues();
    ring.put("group_id", 1L);
    Uri first = resolver.insert(RingtoneColumns.contentUri, ring);
    ring.put("group_id", 2L);
    resolver.insert(RingtoneColumns.contentUri, ring);
    ContentValues tone = new ContentValues();
    tone.put("ringtone", "x");
    assertEquals(1, resolver.update(first, tone, null, null));
    assertEquals(1, resolver.delete(first, "group_id=?", new String[] {"1"}));
    Cursor c = resolver.query(RingtoneColumns.contentUri, null, null, null, null);
    assertEquals(1, c.getCount());
    c.close();
  }

  @Test public void rejectsItemInsertsUnknownTablesAndMissingValues() {
    ContentValues rec = new ContentValues();
    rec.put("display_name", "A");
    rec.put("link", "b");
    Uri item = ContentUris.withAppendedId(RecommendColumns.contentUri, 1);
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(item, rec));
    assertThrows(IllegalArgumentException.class,
        () -> resolver.query(Uri.parse("content://com.selmerix.provider.Data/nothing"), null, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(RecommendColumns.contentUri, null));
    ContentValues noLink = new ContentValues();
    noLink.put("display_name", "A");
    assertThrows(android.database.SQLException.class, () -> resolver.insert(RecommendColumns.contentUri, noLink));
  }
}
