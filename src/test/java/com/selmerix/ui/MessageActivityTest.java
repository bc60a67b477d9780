package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.android.internal.view.menu.ContextMenuBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.FreshMessageStore;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.contacts.MessageStore;
import com.selmerix.mms.MessageDeleter;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.ContactEditActivity;
import com.selmerix.ui.activity.ConversationActivity;
import com.selmerix.ui.activity.MessageActivity;
import com.selmerix.view.SmsEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
  private Application app;
  /** The thread screens a test opened. */
  private final java.util.List<ActivityController<MessageActivity>> screens = new java.util.ArrayList<>();

  @After public void destroyScreens() {
    // The store's worker may still load a screen's messages after the test; a destroyed screen
    // skips them, where a live one would redraw in the next test, after that test dropped the
    // skin. No stop comes first: its draft save would run on a thread into the next test too.
    for (ActivityController<MessageActivity> screen : screens) {
      screen.destroy();
    }
  }

  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    SystemProviders.install();
    FreshMessageStore.start(app);
    SystemProviders.receiveSms(app, "5550303", "hello", 1000L, 1);
    SystemProviders.receiveSms(app, "5550303", "are you coming?", 2000L, 1);
  }

  /** Opens the thread as a tap on its row in the conversations tab does. */
  private MessageActivity openThread() throws Exception {
    ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class).setup().get();
    ListView list = conversations.findViewById(R.id.conversation_list);
    for (int i = 0; i < 250 && list.getAdapter().getCount() < 1; i++) {
      // The store's worker posts its reloads with a delay, on the simulated clock.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
    Intent intent = shadowOf(conversations).getNextStartedActivity();
    assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
    return open(intent);
  }

  /** Opens the thread screen, to be destroyed after the test. */
  private MessageActivity open(Intent intent) {
    ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, intent).setup();
    screens.add(screen);
    return screen.get();
  }

  private void waitForRows(ListView list, int rows) throws Exception {
    // The list's first position is its empty header.
    for (int i = 0; i < 250 && list.getAdapter().getCount() < rows + 1; i++) {
      // The store's worker posts its reloads with a delay, on the simulated clock.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }
  }

  private String body(ListView list, int position) {
    return bodyView(list, position).getText().toString();
  }

  /** A received message shows on the left side of its row, a sent one on the right. */
  private static TextView bodyView(ListView list, int position) {
    View row = list.getAdapter().getView(position + 1, null, list);
    TextView in = row.findViewById(R.id.sms_body_left);
    return in.getVisibility() == View.VISIBLE ? in : (TextView) row.findViewById(R.id.sms_body_right);
  }

  /** A thread opens with its messages in order; typed replies go out to the thread's number, one after another. */
  @Test public void threadShowsMessagesAndReplyIsSent() throws Exception {
    LoadedContact.add(app, "Dora", "5550303");
    MessageActivity activity = openThread();
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 2);
    assertEquals("Dora", ((TextView) activity.findViewById(R.id.displayname)).getText().toString());
    assertEquals("hello", body(list, 0));
    assertEquals("are you coming?", body(list, 1));

    ((EditText) activity.findViewById(R.id.message_text)).setText("on my way");
    activity.findViewById(R.id.msg_send).performClick();
    // The sending animation ends after 300 ms and then reloads the thread.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

    Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id" },
        "address=? AND body=? AND type<>1", new String[] { "5550303", "on my way" }, null);
    assertEquals(1, c.getCount());
    c.close();
    assertEquals("", ((EditText) activity.findViewById(R.id.message_text)).getText().toString());
    // The thread reloads as the store sees the new row; the reply then stands last, and is counted.
    WaitFor.until(() -> body(list, list.getAdapter().getCount() - 2).contains("on my way")
        && "(3)".equals(((TextView) activity.findViewById(R.id.count)).getText().toString()));
    assertEquals(3 + 1, list.getAdapter().getCount());
    // Only a message of one's own is offered for sending again.
    assertEquals(null, contextMenu(activity, list, 0).findItem(1));
    assertTrue(contextMenu(activity, list, 2).findItem(1) != null);

    // The sending bubble moves for half a second; once it has arrived a second reply goes out.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
    ((EditText) activity.findViewById(R.id.message_text)).setText("see you");
    activity.findViewById(R.id.msg_send).performClick();
    c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id" },
        "address=? AND body=? AND type<>1", new String[] { "5550303", "see you" }, null);
    assertEquals(1, c.getCount());
    c.close();
  }

  private static ContextMenuBuilder contextMenu(MessageActivity activity, ListView list, int position) {
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    activity.onCreateContextMenu(menu, bodyView(list, position), null);
    return menu;
  }

  /**
   * A camera shot and a voice recording from the attach panel go out to the phone as one MMS
   * with both and the text typed around them; its row shows the text and the shot.
   */
  @Test public void attachPanelShotAndRecordingSentAsMms() throws Exception {
    MessageDeleter.release();
    MessageDeleter.getInstance(app);
    MessageActivity activity = openThread();
    EditText input = activity.findViewById(R.id.message_text);
    input.setText("Great view");
    activity.findViewById(R.id.camera).performClick();
    Intent camera = shadowOf(activity).getNextStartedActivity();
    Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    new File(shot.getPath()).getParentFile().mkdirs();
    Files.write(new File(shot.getPath()).toPath(), new byte[1000]);
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    activity.findViewById(R.id.record).performClick();
    Intent recorder = shadowOf(activity).getNextStartedActivity();
    File take = new File(app.getCacheDir(), "take.amr");
    Files.write(take.toPath(), new byte[300]);
    shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(take)));
    input.append("hear this");

    activity.findViewById(R.id.msg_send).performClick();
    WaitFor.until(() -> column("content://mms/outbox", "_id", null) > 0);
    long mms = column("content://mms/outbox", "_id", null);
    WaitFor.until(() -> column("content://mms/" + mms + "/part", "count(*)", "ct LIKE 'image/%' OR ct LIKE 'audio/%'") == 2);
    assertEquals(2, column("content://mms/" + mms + "/part", "count(*)", "text IN ('Great view', 'hear this')"));
    assertEquals("" + mms, shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams().getContentUri().getLastPathSegment());
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 3);
    assertEquals("Great view", body(list, 2));
    assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.mms_thumbnail_right).getVisibility());
  }

  /** In a thread with two people, each sent row names the number it went to. */
  @Test public void groupThreadRowsNameTheirRecipients() throws Exception {
    long thread = MessageStore.getThreadId(app, new java.util.ArrayList(java.util.Arrays.asList("5550101", "5550202")));
    for (String to : new String[] { "5550101", "5550202" }) {
      ContentValues v = new ContentValues();
      v.put("address", to);
      v.put("body", "hi all");
      v.put("thread_id", thread);
      v.put("date", 3000L);
      app.getContentResolver().insert(Uri.parse("content://sms/sent"), v);
    }
    WaitFor.until(() -> MessageStore.getInstance(app).getThread(thread) != null);
    MessageActivity activity = open(new Intent().putExtra("thread_id", thread));
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 2);
    View row = list.getAdapter().getView(1, null, list);
    assertTrue(((TextView) row.findViewById(R.id.sms_time_right)).getText().toString()
        .startsWith(app.getString(R.string.new_message_send_to) + "5550"));
  }

  /** A long press on a received MMS's picture in its slideshow saves it, and the toast names where. */
  @Test public void mmsPictureSavedFromItsSlideshow() throws Exception {
    Cursor t = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "thread_id" }, null, null, null);
    t.moveToFirst();
    ContentValues v = new ContentValues();
    v.put("thread_id", t.getLong(0));
    t.close();
    v.put("date", 3L);
    v.put("read", 1);
    v.put("m_type", 132);
    v.put("msg_box", 1);
    v.put("st", 0);
    Uri mms = app.getContentResolver().insert(Uri.parse("content://mms/inbox"), v);
    v = new ContentValues();
    v.put("ct", "image/jpeg");
    Uri part = app.getContentResolver().insert(Uri.parse("content://mms/" + mms.getLastPathSegment() + "/part"), v);
    java.io.OutputStream out = app.getContentResolver().openOutputStream(part);
    out.write(new byte[500]);
    out.close();
    MessageActivity activity = openThread();
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 3);
    list.getAdapter().getView(3, null, list).findViewById(R.id.mms_thumbnail_left).performClick();
    android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup)
        ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    ((android.view.ViewGroup) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0).performLongClick();
    assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.file_save_success) + "/"));
    assertTrue(app.getString(R.string.file_save_success).endsWith(" "));
  }

  /** Backspace after the last of two attachments takes that one only. */
  @Test public void backspaceTakesOnlyTheLastAttachment() throws Exception {
    MessageActivity activity = openThread();
    SmsEditText input = activity.findViewById(R.id.message_text);
    input.setText("pic");
    activity.findViewById(R.id.msg_attach).performClick();
    activity.findViewById(R.id.image).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///keep.jpg")));
    input.append("snd");
    activity.findViewById(R.id.audio).performClick();
    pick = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///drop.amr")));
    input.setSelection(input.getText().length());
    input.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    assertEquals("pic[image/file:///keep.jpg]snd", input.getText().toString());
  }

  /** Backspace in text typed between two attachments takes one character, not the first attachment. */
  @Test public void backspaceBetweenAttachmentsTakesOneCharacter() throws Exception {
    MessageActivity activity = openThread();
    SmsEditText input = activity.findViewById(R.id.message_text);
    input.setText("pic[image/file:///keep.jpg]snd[audio/file:///drop.amr]");
    input.setSelection("pic[image/file:///keep.jpg]snd".length());
    input.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    assertEquals("pic[image/file:///keep.jpg]sn[audio/file:///drop.amr]", input.getText().toString());
  }

  /** A typed tag whose picture is a bare path, with no scheme, stays in the text. */
  @Test public void typedTagWithABarePathStays() throws Exception {
    MessageActivity activity = openThread();
    SmsEditText input = activity.findViewById(R.id.message_text);
    input.setText("see [image/keep.jpg]");
    assertEquals("see [image/keep.jpg]", input.getText().toString());
  }

  /** A message's long-press menu stars it, copies its text, forwards it and deletes it. */
  @Test public void messageMenuStarsCopiesForwardsAndDeletes() throws Exception {
    MessageActivity activity = openThread();
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 2);
    View first = list.getAdapter().getView(1, null, list).findViewById(R.id.sms_body_left);

    menu(activity, first, 2);
    WaitFor.until(() -> column("hello", "locked") == 1);
    menu(activity, first, 4);
    assertEquals("hello", ((android.text.ClipboardManager) activity.getSystemService("clipboard")).getText().toString());
    menu(activity, first, 0);
    Intent forward = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, forward.getAction());
    assertEquals("hello", forward.getStringExtra("sms_body"));
    menu(activity, first, 5);
    ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    WaitFor.until(() -> column("hello", "_id") == -1);
    assertTrue(column("are you coming?", "_id") > 0);
  }

  /** Scrolled to the top of a long thread, older messages load above and the list stays where it was. */
  @Test public void olderMessagesLoadAboveWithoutJumpingDown() throws Exception {
    for (int i = 0; i < 148; i++) {
      SystemProviders.receiveSms(app, "5550303", "msg " + i, 3000L + i, 1);
    }
    MessageActivity activity = openThread();
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 100);
    list.setSelection(1);
    list.measure(480, 800);
    list.layout(0, 0, 480, 800);
    Object top = list.getItemAtPosition(1);
    android.widget.AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
    scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    scroll.onScroll(list, 0, 8, list.getCount());
    waitForRows(list, 150);
    list.layout(0, 0, 480, 800);
    assertEquals(((com.selmerix.data.BaseMessage) top).getBody(),
        ((com.selmerix.data.BaseMessage) list.getItemAtPosition(list.getFirstVisiblePosition())).getBody());
  }

  /** Details of a YMS file message name the file as it was sent, with its size. */
  @Test public void fileDetailsNameTheFileAsSent() throws Exception {
    MessageActivity activity = openThread();
    com.selmerix.yms.model.TransferFile file = new com.selmerix.yms.model.TransferFile();
    file.setName("trip.jpg");
    file.setSize(2500);
    file.insert(app);
    com.selmerix.yms.model.PrivateMessage message = new com.selmerix.yms.model.PrivateMessage(app);
    message.setFileRefId(file.getId());
    View row = new View(activity);
    row.setTag(message);
    menu(activity, row, 7);
    android.app.Dialog details = ShadowDialog.getLatestDialog();
    assertEquals("trip.jpg", ((TextView) details.findViewById(R.id.view_file_name)).getText().toString());
    assertEquals("2.5K", ((TextView) details.findViewById(R.id.view_file_size)).getText().toString());
  }

  /** The thread's menu deletes the whole thread after confirming, and the screen closes. */
  @Test public void menuDeletesThreadAndCloses() throws Exception {
    MessageActivity activity = openThread();
    waitForRows(activity.findViewById(R.id.message_list), 2);
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sms_delete));
    ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    WaitFor.until(() -> column("hello", "_id") == -1 && activity.isFinishing());
    assertEquals(-1, column("are you coming?", "_id"));
  }

  /**
   * A number in no contact is shown once and offered to a contact; the existing contact picked
   * opens in its editor with that number added and his name in its parts, which OK keeps.
   */
  @Test public void pickedContactGetsTheThreadsNumber() throws Exception {
    long bob = SystemProviders.addContact(app, "Bob Jones", "5550777");
    MessageActivity activity = openThread();
    waitForRows(activity.findViewById(R.id.message_list), 2);
    assertEquals("5550303", ((TextView) activity.findViewById(R.id.displayname)).getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.number).getVisibility());
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.menu_add_new_contact).isVisible());
    assertTrue(!menu.findItem(R.id.menu_check_detail).isVisible());
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_new_contact));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(29, pick.requestCode);
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("sel", new long[] { bob }));
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(ContactEditActivity.class.getName(), edit.getComponent().getClassName());
    assertEquals(bob, edit.getLongExtra("id", -1));
    assertEquals("5550303", edit.getStringExtra("num"));
    // the editor shows his name in its parts, and OK keeps them
    ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
    assertEquals("Jones", ((EditText) editor.findViewById(R.id.cedit_family)).getText().toString());
    editor.findViewById(R.id.fb_ok).performClick();
    Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data2", "data3" },
        "raw_contact_id=" + bob + " AND mimetype='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
        null, null);
    assertTrue(c.moveToFirst());
    assertEquals("Bob Jones", c.getString(0) + " " + c.getString(1));
    c.close();
  }

  /** A contact's thread shows the contact's photo in its header. */
  @Test public void headerShowsTheContactsPhoto() throws Exception {
    long ann = SystemProviders.addContact(app, "Ann", "5550303");
    ContentValues v = new ContentValues();
    v.put(ContactsContract.Data.RAW_CONTACT_ID, ann);
    v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
    v.put(ContactsContract.CommonDataKinds.Photo.PHOTO, new byte[] { 1, 2, 3 });
    app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    ContactRepository repository = ContactRepository.getInstance(app);
    repository.getContacts(true);
    WaitFor.until(() -> repository.getContact(ann) != null && repository.getContact(ann).getPhotoId() > 0);
    MessageActivity activity = openThread();
    WaitFor.until(() -> activity.findViewById(R.id.thumbnail_layout).getVisibility() == View.VISIBLE);
  }

  /** Text left in the input is kept as the thread's draft when the screen stops, and a later reply leaves it. */
  @Test public void typedTextKeptAsDraft() throws Exception {
    MessageActivity activity = openThread();
    ((EditText) activity.findViewById(R.id.message_text)).setText("see you at six");
    ReflectionHelpers.callInstanceMethod(activity, "onStop");
    WaitFor.until(() -> column("see you at six", "type") == 3);
    // a reply dated after the draft comes in; the thread opened again still holds the draft
    SystemProviders.receiveSms(app, "5550303", "later reply", System.currentTimeMillis() + 60000, 0);
    WaitFor.until(() -> MessageStore.getInstance(null).getUnreadCount() == 1);
    MessageActivity again = openThread();
    assertEquals("see you at six", ((EditText) again.findViewById(R.id.message_text)).getText().toString());
  }

  private static void menu(MessageActivity activity, View view, int item) {
    activity.onCreateContextMenu(new ContextMenuBuilder(activity), view, null);
    activity.onContextItemSelected(new RoboMenuItem(item));
  }

  /** The column of the SMS with this body, or -1 when there is none. */
  private long column(String body, String column) {
    Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { column },
        "body=?", new String[] { body }, null);
    long value = c.moveToFirst() ? c.getLong(0) : -1;
    c.close();
    return value;
  }

  /** The column of the first row the uri gives for the selection, or -1 when there is none. */
  private long column(String uri, String column, String selection) {
    Cursor c = app.getContentResolver().query(Uri.parse(uri), new String[] { column }, selection, null, null);
    long value = c.moveToFirst() ? c.getLong(0) : -1;
    c.close();
    return value;
  }


  /**
   * A received MMS's row shows its subject and text; its slideshow opens from the row, with both,
   * and Forward carries its text.
   * A notice of one not yet downloaded shows the load prompt.
   */
  @Test public void receivedMmsOpensItsSlideshow() throws Exception {
    Cursor t = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "thread_id" },
        null, null, null);
    t.moveToFirst();
    long threadId = t.getLong(0);
    ContentValues v = new ContentValues();
    v.put("thread_id", threadId);
    v.put("date", 3L);
    v.put("read", 1);
    v.put("sub", "Trip");
    v.put("m_type", 132);
    v.put("msg_box", 1);
    v.put("st", 0);
    t.close();
    Uri mms = app.getContentResolver().insert(Uri.parse("content://mms/inbox"), v);
    v = new ContentValues();
    v.put("ct", "text/plain");
    v.put("text", "see you there");
    app.getContentResolver().insert(Uri.parse("content://mms/" + mms.getLastPathSegment() + "/part"), v);
    v = new ContentValues();
    v.put("thread_id", threadId);
    v.put("date", 4L);
    v.put("m_type", 130);
    v.put("msg_box", 1);
    app.getContentResolver().insert(Uri.parse("content://mms/inbox"), v);

    MessageActivity activity = openThread();
    ListView list = activity.findViewById(R.id.message_list);
    waitForRows(list, 4);
    assertEquals("<" + app.getString(R.string.mms_subject) + " Trip>\nsee you there", body(list, 2));
    assertEquals(app.getString(R.string.to_load_mms), body(list, 3));
    View row = list.getAdapter().getView(3, null, list);
    menu(activity, row.findViewById(R.id.sms_body_left), 0);
    assertEquals("see you there", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    row.findViewById(R.id.sms_body_left).performClick();
    View slideshow = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertTrue(hasText(slideshow, "see you there"));
    assertTrue(hasText(slideshow, "Trip"));
  }

  private static boolean hasText(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
      return true;
    }
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
