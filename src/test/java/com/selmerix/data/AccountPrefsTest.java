package com.selmerix.data;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountPrefsTest {

  @Test public void settingsReadBackWithDefaultsAndListsKeepTheirItems() {
    Context context = RuntimeEnvironment.getApplication();
    // Nothing stored: the caller's default, and an empty list the screen can add to.
    assertTrue(AccountPrefs.getBoolean(context, PrefKey.DISPLAY_YMS_WELCOME, true));
    assertEquals(0, AccountPrefs.getInt(context, PrefKey.HOME_VIEW, 0));
    ArrayList names = AccountPrefs.getList(context, PrefKey.DISPLAY_ACCOUNT_TYPE, null);
    assertTrue(names.isEmpty());
    names.add("a,b@example.org");

    AccountPrefs.putBoolean(context, PrefKey.DISPLAY_YMS_WELCOME, false);
    AccountPrefs.putInt(context, PrefKey.HOME_VIEW, 2);
    AccountPrefs.putList(context, PrefKey.DISPLAY_ACCOUNT_TYPE, names);
    AccountPrefs.putList(context, PrefKey.DISPLAY_ACCOUNT_TYPES, Arrays.asList("com.google", "ylphone"));

    assertFalse(AccountPrefs.getBoolean(context, PrefKey.DISPLAY_YMS_WELCOME, true));
    assertEquals(2, AccountPrefs.getInt(context, PrefKey.HOME_VIEW, 0));
    assertEquals(Arrays.asList("a,b@example.org"), AccountPrefs.getList(context, PrefKey.DISPLAY_ACCOUNT_TYPE, null));
    assertEquals(Arrays.asList("com.google", "ylphone"), AccountPrefs.getList(context, PrefKey.DISPLAY_ACCOUNT_TYPES, null));
    // Stored under the key's name in the app's one preference file.
    assertEquals(2, context.getSharedPreferences("selmerix.dat", 0).getInt("HOME_VIEW", -1));
  }
}
