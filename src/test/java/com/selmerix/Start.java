package com.selmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
    SystemProviders.install(context);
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
    Intent next = shadowOf(init).getNextStartedActivity();
    if (next == null) {
      return;
    }
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    TabHost tabs = main.getTabHost();
    for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
      tabs.setCurrentTab(i);
      Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
      Activity screen = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
      ShadowLooper.idleMainLooper();
      System.out.println("== tab " + i + ": " + screen.getClass().getSimpleName());
      print(screen.getWindow().getDecorView(), "  ");
    }
    account.stop();
    yms.stop();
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
