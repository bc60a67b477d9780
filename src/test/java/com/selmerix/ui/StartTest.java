package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.SystemProviders;
import com.selmerix.sync.SyncManager;
import com.selmerix.ui.activity.ConversationActivity;
import com.selmerix.ui.activity.MainActivity;
import com.selmerix.ui.activity.ShortcutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

    // A tel: link opens the main screen; a dial request is left to the phone's dialer.
    Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5550123"));
    assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(tel, 0).activityInfo.name);
    assertNull(context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550123")), 0));
    tel.setClass(context, MainActivity.class);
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

  /** On a first start the account dialog shows each account's contact count; OK with none picked asks again. */
  @Test public void firstStartAccountDialogCountsContacts() {
    AccountPrefs.putString(context, PrefKey.ACCOUNT_NAME, null);
    SystemProviders.install();
    SystemProviders.addContact(context, "Ann", "5550001");
    SystemProviders.addContact(context, "Bob", "5550002");
    Robolectric.buildActivity(InitActivity.class, launcherIntent(Intent.ACTION_MAIN)).setup();
    ShadowLooper.idleMainLooper();
    ListView accounts = list(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    TextView count = (TextView) accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.account_count);
    assertEquals("<2 contacts>", count.getText().toString());

    // OK with no account picked asks again.
    ReflectionHelpers.setStaticField(AccountPrefs.class, "selectedIndex", -1);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertNotNull(list(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
  }

  /** The first start's YMS welcome overlay shows its panel, Start and close. */
  @Test public void firstStartWelcomeOverlayShows() {
    MainActivity main = launch(launcherIntent(Intent.ACTION_MAIN));
    assertEquals(View.VISIBLE, main.findViewById(R.id.yms_welcome_dialog).getVisibility());
    assertNotNull(main.findViewById(R.id.yms_welcome_dialog).getBackground());
    for (int id : new int[] { R.id.image_yms_welcome_dialog_panel, R.id.image_yms_welcome_dialog_button,
        R.id.image_yms_welcome_dialog_close }) {
      assertTrue(((ImageView) main.findViewById(id)).getDrawable().getIntrinsicWidth() > 0);
    }
  }

  /** The Conversations tab, opened while a backup to the server runs, shows the sync screen. */
  @Test public void conversationsTabDuringBackupShowsSyncScreen() {
    SystemProviders.install();
    ReflectionHelpers.setStaticField(SyncManager.class, "running", true);
    ReflectionHelpers.setStaticField(SyncManager.class, "runningType", 2);
    try {
      ConversationActivity cvsn = Robolectric.buildActivity(ConversationActivity.class).setup().get();
      assertEquals(SyncSettingActivity.class.getName(), shadowOf(cvsn).getNextStartedActivity().getComponent().getClassName());
    } finally {
      ReflectionHelpers.setStaticField(SyncManager.class, "running", false);
      ReflectionHelpers.setStaticField(SyncManager.class, "runningType", 0);
    }
  }

  private static ListView list(View v) {
    if (v instanceof ListView) {
      return (ListView) v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      ListView found = list(((ViewGroup) v).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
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
