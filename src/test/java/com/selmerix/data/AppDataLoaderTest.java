package com.selmerix.data;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import com.selmerix.provider.DataProvider;
import com.selmerix.provider.MyCardColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataLoaderTest {

  @Test public void myCardFromTheServerIsStoredCleanAndLocalEditsShowAsChanged() {
    Robolectric.setupContentProvider(DataProvider.class, "com.selmerix.provider.Data");
    Context context = RuntimeEnvironment.getApplication();
    AppDataLoader loader = AppDataLoader.getInstance(context);
    ContactInfo card = new ContactInfo();
    card.addPhoneSorted(new PhoneEntry("Lee", 17, 0));
    card.addPhoneSorted(new PhoneEntry("13800000000", 0, 2));
    loader.saveMyCard(card);

    ContactInfo saved = loader.getMyCard();
    assertEquals("Lee", saved.getDisplayName());
    assertEquals(-1000L, saved.getId());
    assertTrue(saved.isMyCard());
    assertEquals("13800000000", loader.getMyCardContact().getPhone(0));
    assertFalse(loader.isMyCardChanged());

    ContentValues dirty = new ContentValues();
    dirty.put("dirty", 1);
    context.getContentResolver().update(MyCardColumns.contentUri, dirty, "type=?", new String[] {"0"});
    assertTrue(loader.isMyCardChanged());
  }
}
