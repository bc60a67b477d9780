package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.ui.activity.ConversationActivity;
import com.selmerix.ui.activity.MainActivity;
import com.selmerix.ui.activity.ShortcutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private Context context;

  @Before public void savedAccount() {
    context = RuntimeEnvironment.getApplication();
    AccountPrefs.putString(context, PrefKey.ACCOUNT_NAME, "ylphone");
  }

  /** Starts the launcher with the intent and opens the main screen it hands on to. */
  private MainActivity launch(Intent intent) {
    InitActivity init = Robolectric.buildActivity(InitActivity.class, intent).create().get();
    Intent main = shadowOf(init).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, main).create().get();
  }

  /** The screen the current tab shows. */
  private String shownScreen(MainActivity main) {
    TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
    return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
  }

  private Intent launcherIntent(String action) {
    return new Intent(action).setClass(context, InitActivity.class);
  }

  @Test public void launcherOpensMainScreenAtTheAskedTab() {
    MainActivity main = launch(launcherIntent(Intent.ACTION_MAIN));
    assertEquals(DialActivity.class.getName(), shownScreen(main));
    for (String tab : new String[] { "Dial", "Cvsn", "Contact", "Favorite" }) {
      assertNotNull(shadowOf(main.getTabHost()).getSpecByTag(tab));
    }
    assertEquals(ConversationActivity.class.getName(),
        shownScreen(launch(launcherIntent("com.selmerix.action.main1"))));

    Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5550123")).setClass(context, MainActivity.class);
    main = Robolectric.buildActivity(MainActivity.class, tel).create().get();
    assertEquals(DialActivity.class.getName(), shownScreen(main));
    assertEquals("5550123", main.takePendingNumber());
    assertNull(main.takePendingNumber());

    AccountPrefs.putInt(context, PrefKey.HOME_VIEW, 2);
    assertEquals(ContactListActivity.class.getName(), shownScreen(launch(launcherIntent(Intent.ACTION_MAIN))));
    // An action wins over the extra, and the extra over the setting.
    assertEquals(3, launch(launcherIntent(Intent.ACTION_MAIN).putExtra("idx", 3)).getTabHost().getCurrentTab());
    assertEquals(0, launch(launcherIntent("com.selmerix.action.main0").putExtra("idx", 3)).getTabHost().getCurrentTab());
  }

  @Test public void eachShortcutAliasOpensItsTab() {
    shortcut("NewMsgSCActivity", R.string.shortcut_message, R.drawable.shortcut_message, 1);
    shortcut("MissedCallSCActivity", R.string.shortcut_dail, R.drawable.shortcut_dail, 0);
    shortcut("ShortcutActivity", R.string.shortcut_contacts, R.drawable.shortcut_contact, 2);
  }

  private void shortcut(String alias, int name, int icon, int tab) {
    Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT)
        .setClassName(context, "com.selmerix.ui.activity." + alias);
    ShortcutActivity sc = Robolectric.buildActivity(ShortcutActivity.class, create).create().get();
    assertEquals(Activity.RESULT_OK, shadowOf(sc).getResultCode());
    Intent result = shadowOf(sc).getResultIntent();
    assertEquals(context.getString(name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    Intent.ShortcutIconResource res = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
    assertEquals(context.getResources().getResourceName(icon), res.resourceName);
    Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    assertEquals(tab, launch(shortcut).getTabHost().getCurrentTab());
  }
}
