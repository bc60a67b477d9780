package com.selmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.AccountServer;
import com.selmerix.stub.SystemProviders;
import com.selmerix.stub.YmsServer;
import com.selmerix.ui.InitActivity;
import com.selmerix.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: `mvn -B -q test -Dtest=Start` launches the launcher as a user does, with the system
 * providers and the servers of stubs/ registered and running, and prints what each tab shows.
 * (Not a test: surefire runs it only when named.)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SystemProviders.install();
    YmsServer yms = new YmsServer();
    yms.start();
    AccountServer account = new AccountServer();
    account.start();
    AccountPrefs.putString(context, PrefKey.YMS_LOGIN_SERVER, yms.getHost() + ":" + yms.getPort());
    AccountPrefs.putString(context, PrefKey.ACCOUNT_SERVER_URL, account.getUrlPattern());

    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, InitActivity.class);
    Activity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
    ShadowLooper.idleMainLooper();
    System.out.println("== " + init.getClass().getSimpleName());
    print(init.getWindow().getDecorView(), "  ");
    // On a first start the launcher asks which account's contacts to show: take the offered one.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("== dialog: " + shadowOf(dialog).getTitle());
      print(dialog.getWindow().getDecorView(), "  ");
      ListView accounts = findList(dialog.getWindow().getDecorView());
      accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
    }
    Intent next = shadowOf(init).getNextStartedActivity();
    if (next == null) {
      return;
    }
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    System.out.println("== " + main.getClass().getSimpleName());
    print(main.getWindow().getDecorView(), "  ");
    TabHost tabs = main.getTabHost();
    for (String tag : new String[] { "Dial", "Cvsn", "Contact", "Favorite" }) {
      tabs.setCurrentTabByTag(tag);
      Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
      Activity screen = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
      ShadowLooper.idleMainLooper();
      System.out.println("== tab " + tag + ": " + screen.getClass().getSimpleName());
      print(screen.getWindow().getDecorView(), "  ");
    }
    account.stop();
    yms.stop();
  }

  private static ListView findList(View v) {
    if (v instanceof ListView) {
      return (ListView) v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        ListView l = findList(((ViewGroup) v).getChildAt(i));
        if (l != null) {
          return l;
        }
      }
    }
    return null;
  }

  private static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        print(g.getChildAt(i), indent);
      }
    }
  }
}
