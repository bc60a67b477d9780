package com.selmerix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.FreshMessageStore;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.MessageActivity;
import com.selmerix.ui.activity.SmsPopupActivity;
import com.selmerix.skin.SkinManager;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.YmsFixture;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsPopupActivityTest {
  private Application app;
  private Uri incoming, second;

  @Before public void setUp() {
    app = RuntimeEnvironment.getApplication();
    SystemProviders.install();
    AccountPrefs.putBoolean(app, PrefKey.SHOW_NEW_SMS_DLG_DETAIL, true);
    incoming = SystemProviders.receiveSms(app, "13800000001", "are you there?", System.currentTimeMillis(), 0);
  }

  /** The popup as the notification handler starts it for an incoming SMS. */
  private SmsPopupActivity popup() {
    Intent intent = new Intent(app, SmsPopupActivity.class);
    intent.putExtra("number", "13800000001");
    intent.putExtra("text", "are you there?");
    intent.putExtra("name", "Ann");
    intent.putExtra("date", System.currentTimeMillis());
    intent.putExtra("convid", 1L);
    intent.setData(incoming);
    return Robolectric.buildActivity(SmsPopupActivity.class, intent).setup().get();
  }

  private int outgoing(String body) {
    Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id" },
        "address=? AND body=? AND type<>1", new String[] { "13800000001", body }, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  /** The popup shows the incoming SMS; a reply typed in it goes to the sender. */
  @Test public void popupShowsSmsAndReplyGoesToSender() {
    SmsPopupActivity a = popup();
    assertEquals("Ann", ((TextView) a.findViewById(R.id.name)).getText().toString());
    assertEquals("are you there?", ((TextView) a.findViewById(R.id.text)).getText().toString());

    a.findViewById(R.id.pop_reply).performClick();
    ((EditText) a.findViewById(R.id.message_text)).setText("yes");
    a.findViewById(R.id.msg_send).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, outgoing("yes"));
    assertTrue(a.isFinishing());
  }

  /** An empty reply is refused with the code's toast and nothing is sent. */
  @Test public void emptyReplyIsRefused() {
    SmsPopupActivity a = popup();
    a.findViewById(R.id.pop_reply).performClick();
    a.findViewById(R.id.msg_send).performClick();
    assertEquals(app.getString(R.string.message_empty_input), ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());
  }

  /** The read button marks the SMS read in the store and closes the popup. */
  @Test public void readButtonMarksReadAndCloses() throws Exception {
    FreshMessageStore.start(app);
    SmsPopupActivity a = popup();
    a.findViewById(R.id.pop_read).performClick();
    int read = 0;
    for (int i = 0; i < 100 && read == 0; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      Cursor c = app.getContentResolver().query(incoming, new String[] { "read" }, null, null, null);
      c.moveToFirst();
      read = c.getInt(0);
      c.close();
    }
    assertEquals(1, read);
    assertTrue(a.isFinishing());
  }

  /** The popup with a second sender's SMS handed on by the store, shown as 2/2. */
  private SmsPopupActivity popupOfTwo() throws Exception {
    FreshMessageStore.start(app);
    AccountPrefs.putBoolean(app, PrefKey.SHOW_NEW_SMS_DLG, true);
    SmsPopupActivity a = popup();
    second = SystemProviders.receiveSms(app, "13800000002", "Gate B12", System.currentTimeMillis() + 1000, 0);
    WaitFor.until(() -> "2/2".equals(((TextView) a.findViewById(R.id.message_count)).getText().toString()));
    return a;
  }

  private int read(Uri sms) {
    Cursor c = app.getContentResolver().query(sms, new String[] { "read" }, null, null, null);
    c.moveToFirst();
    int read = c.getInt(0);
    c.close();
    return read;
  }

  /** A reply to the second of two marks that one read, not the first. */
  @Test public void replyMarksRepliedMessageRead() throws Exception {
    SmsPopupActivity a = popupOfTwo();
    a.findViewById(R.id.pop_reply).performClick();
    ((EditText) a.findViewById(R.id.message_text)).setText("on my way");
    a.findViewById(R.id.msg_send).performClick();
    WaitFor.until(() -> read(second) == 1);
    assertEquals(0, read(incoming));
  }

  /** Read on the second of two marks that one read, not the first. */
  @Test public void readMarksShownMessageRead() throws Exception {
    SmsPopupActivity a = popupOfTwo();
    a.findViewById(R.id.pop_read).performClick();
    WaitFor.until(() -> read(second) == 1);
    assertEquals(0, read(incoming));
  }

  /** A swipe across the popup of two brings in the other SMS, and Read then marks that one read. */
  @Test public void swipeShowsTheOtherMessage() throws Exception {
    SmsPopupActivity a = popupOfTwo();
    View name = a.findViewById(R.id.name);
    for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
      name.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 300 : 60, 50, 0));
    }
    assertEquals("1/2", ((TextView) a.findViewById(R.id.message_count)).getText().toString());
    assertEquals("are you there?", ((TextView) a.findViewById(R.id.text)).getText().toString());
    a.findViewById(R.id.pop_read).performClick();
    WaitFor.until(() -> read(incoming) == 1);
    assertEquals(0, read(second));
  }

  /** A reply typed to one of two stays with it; swiping to the other shows that one's empty box. */
  @Test public void typedReplyStaysWithItsMessage() throws Exception {
    SmsPopupActivity a = popupOfTwo();
    EditText reply = (EditText) a.findViewById(R.id.message_text);
    reply.setText("on my way");
    View name = a.findViewById(R.id.name);
    for (int i = 0; i < 2; i++) {
      for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 300 : 60, 50, 0));
      }
      assertEquals(i == 0 ? "1/2" : "2/2", ((TextView) a.findViewById(R.id.message_count)).getText().toString());
      assertEquals(i == 0 ? "" : "on my way", reply.getText().toString());
    }
  }

  /** With unread SMS from two senders, a tap on the message opens the unread list. */
  @Test public void tapWithTwoSendersOpensUnreadList() throws Exception {
    SmsPopupActivity a = popupOfTwo();
    a.findViewById(R.id.text).performClick();
    assertEquals(UnreadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  /** A tap on the message opens its thread and closes the popup. */
  @Test public void tapOnMessageOpensThread() {
    SmsPopupActivity a = popup();
    a.findViewById(R.id.text).performClick();
    Intent started = shadowOf(a).getNextStartedActivity();
    assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(1L, started.getLongExtra("thread_id", 0));
    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    assertTrue(a.isFinishing());
  }

  /** An SMS from Bob, online as a YMS friend, opens the popup with his online state and the YMS send button. */
  @Test public void popupShowsOnlineFriendsYmsState() throws Exception {
    YmsFixture yms = new YmsFixture(app);
    try {
      AccountPrefs.setUsername(app, "+86", YmsFixture.ANN);
      AccountPrefs.putString(app, PrefKey.PASSWROD, "secret");
      yms.peer(YmsFixture.BOB, "pw-bob");
      YmsClient.init(app, null);
      WaitFor.until(() -> YmsClient.getInstance().getContactInfo(YmsFixture.BOB) != null
          && YmsClient.getInstance().getContactInfo(YmsFixture.BOB).isOnline());
      FreshMessageStore.start(app);
      AccountPrefs.putBoolean(app, PrefKey.SHOW_NEW_SMS_DLG, true);
      SystemProviders.receiveSms(app, YmsFixture.BOB, "call me", System.currentTimeMillis() + 1000, 0);
      WaitFor.until(() -> shadowOf(app).peekNextStartedActivity() != null);
      SmsPopupActivity a = Robolectric.buildActivity(SmsPopupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
      ImageView state = a.findViewById(R.id.yms_state);
      assertEquals(R.drawable.yms_state_online, shadowOf(state.getDrawable()).getCreatedFromResId());
      assertEquals(shadowOf(SkinManager.getInstance().getDrawable(166)).getCreatedFromResId(),
          shadowOf(((ImageView) a.findViewById(R.id.msg_send)).getDrawable()).getCreatedFromResId());
    } finally {
      yms.close();
    }
  }
}
