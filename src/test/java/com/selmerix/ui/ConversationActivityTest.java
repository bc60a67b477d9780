package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.FreshMessageStore;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.ConversationActivity;
import com.selmerix.ui.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
  private Application app;

  @Before public void setUp() throws InterruptedException {
    app = RuntimeEnvironment.getApplication();
    SystemProviders.install();
    FreshMessageStore.start(app);
    SystemProviders.receiveSms(app, "5550101", "first", 2000L, 0);
    SystemProviders.receiveSms(app, "5550101", "second", 3000L, 0);
    SystemProviders.receiveSms(app, "5550202", "old news", 1000L, 1);
  }

  private View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  private String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** The conversations tab lists one row per thread, newest first, with its unread count. */
  @Test public void conversationsListedWithUnreadCounts() throws Exception {
    ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class).setup();
    ConversationActivity activity = screen.get();
    ListView list = activity.findViewById(R.id.conversation_list);
    for (int i = 0; i < 250 && list.getAdapter().getCount() < 2; i++) {
      Thread.sleep(20);
      // the store tells the screen 50 ms after a load, on the main looper's clock
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
    assertEquals(2, list.getAdapter().getCount());

    View newest = row(list, 0);
    assertTrue(text(newest, R.id.cvsn_displayname).contains("5550101"));
    assertEquals("second", text(newest, R.id.cvsn_snippet));
    assertEquals("(2)", text(newest, R.id.cvsn_count));
    assertEquals("2", text(newest, R.id.entry_unread_count));
    assertEquals(View.VISIBLE, newest.findViewById(R.id.entry_unread_count).getVisibility());

    View read = row(list, 1);
    assertTrue(text(read, R.id.cvsn_displayname).contains("5550202"));
    assertEquals(View.GONE, read.findViewById(R.id.entry_unread_count).getVisibility());

    // A thread opened and left again: the list still follows new messages.
    list.performItemClick(newest, 0, list.getAdapter().getItemId(0));
    screen.pause();
    Robolectric.buildActivity(MessageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause();
    screen.resume();
    SystemProviders.receiveSms(app, "5550404", "new one", 4000L, 0);
    waitForRows(list, 3);

    // a skin change lays the screen out again; its new list shows the threads and opens them
    activity.onSkinChanged();
    ListView relaid = activity.findViewById(R.id.conversation_list);
    waitForRows(relaid, 3);
    relaid.performItemClick(row(relaid, 0), 0, relaid.getAdapter().getItemId(0));
    assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  private int messages(String address) {
    Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id" },
        "address=?", new String[] { address }, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  private static void waitForRows(ListView list, int rows) throws InterruptedException {
    for (int i = 0; i < 250 && list.getAdapter().getCount() != rows; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
    assertEquals(rows, list.getAdapter().getCount());
  }

  /** A thread marked in the list is deleted after confirming, which leaves select mode; so does Back. */
  @Test public void markedThreadDeletedAfterConfirm() throws Exception {
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.conversation_list);
    waitForRows(list, 2);
    shadowOf(activity).clickMenuItem(R.id.menu_mark);
    list.performItemClick(row(list, 1), 1, list.getAdapter().getItemId(1));
    activity.findViewById(R.id.cvsn_fb_del_icon).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForRows(list, 1);
    assertTrue(text(row(list, 0), R.id.cvsn_displayname).contains("5550101"));
    Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id" },
        "address=?", new String[] { "5550202" }, null);
    assertEquals(0, c.getCount());
    c.close();
    assertEquals(View.GONE, activity.findViewById(R.id.menu_footbar).getVisibility());
    list.performItemClick(row(list, 0), 0, list.getAdapter().getItemId(0));
    assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.menu_mark);
    activity.onBackPressed();
    assertEquals(View.GONE, activity.findViewById(R.id.menu_footbar).getVisibility());
    assertTrue(!activity.isFinishing());
  }

  /** A thread deleted from its context menu keeps its locked messages unless the box is checked. */
  @Test public void threadDeletedFromMenuKeepsLockedMessages() throws Exception {
    ContentValues locked = new ContentValues();
    locked.put("locked", 1);
    app.getContentResolver().update(Uri.parse("content://sms"), locked, "body=?", new String[] { "first" });
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.conversation_list);
    waitForRows(list, 2);
    ContextMenu menu = (ContextMenu) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { ContextMenu.class }, (proxy, method, args) -> null);
    activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row(list, 0), 0, 0));
    activity.onContextItemSelected(new RoboMenuItem(1));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // the store deletes on its own thread
    WaitFor.until(() -> messages("5550101") == 1);
    Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "body" },
        "address=?", new String[] { "5550101" }, null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals("first", c.getString(0));
    c.close();
  }

  /** The tab's starred-messages button opens the starred messages. */
  @Test public void starredButtonOpensStarredMessages() {
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
    activity.findViewById(R.id.cvsn_fav).performClick();
    assertEquals(FavSmsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /** The tab's title opens the unread messages. */
  @Test public void titleOpensUnreadMessages() {
    ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
    activity.findViewById(R.id.title).performClick();
    assertEquals(UnreadActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
