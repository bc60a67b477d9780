package com.selmerix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnreadActivityTest {
  private Application app;

  @Before public void setUp() {
    app = RuntimeEnvironment.getApplication();
    SystemProviders.install();
    com.selmerix.contacts.FreshMessageStore.start(app);
    SystemProviders.receiveSms(app, "10086", "older unread", 1000L, 0);
    SystemProviders.receiveSms(app, "13800000001", "newest unread", 3000L, 0);
    SystemProviders.receiveSms(app, "13800000002", "already read", 2000L, 1);
  }

  private View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  /** The unread list shows only unread messages, newest first; a row opens its thread. */
  @Test public void unreadListShowsUnreadNewestFirstAndOpensThread() {
    UnreadActivity activity = Robolectric.buildActivity(UnreadActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.list);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("newest unread", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());
    assertEquals("older unread", ((TextView) row(list, 1).findViewById(R.id.content)).getText().toString());

    row(list, 0).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertNotNull(started);
    assertTrue(started.getComponent().getClassName().endsWith("MessageActivity"));
  }

  /** Tapping a row's name shows its reply/call/delete footer; tapping it again hides it. */
  @Test public void tappingNameTogglesFooterOfThatRowOnly() throws Exception {
    com.selmerix.contacts.MessageStore store = com.selmerix.contacts.MessageStore.getInstance(app);
    long thread = com.selmerix.contacts.MessageStore.getThreadId(app, new java.util.ArrayList(java.util.Arrays.asList("13800000001")));
    com.selmerix.WaitFor.until(() -> store.getThread(thread) != null);
    UnreadActivity activity = Robolectric.buildActivity(UnreadActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.list);
    row(list, 1).findViewById(R.id.name).performClick();
    assertEquals(View.GONE, row(list, 0).findViewById(R.id.ctrl_area).getVisibility());
    assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ctrl_area).getVisibility());
    row(list, 1).findViewById(R.id.name).performClick();
    assertEquals(View.GONE, row(list, 1).findViewById(R.id.ctrl_area).getVisibility());

    // Delete from the footer takes the footer away with the row, not onto the next one
    row(list, 0).findViewById(R.id.name).performClick();
    row(list, 0).findViewById(R.id.del).performClick();
    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    com.selmerix.WaitFor.until(() -> list.getAdapter().getCount() == 1);
    assertEquals(View.GONE, row(list, 0).findViewById(R.id.ctrl_area).getVisibility());
  }
}
