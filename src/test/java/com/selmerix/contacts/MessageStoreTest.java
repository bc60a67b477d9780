package com.selmerix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.selmerix.data.ContactLoader;
import com.selmerix.stub.SystemProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
	private Context context;
	private ContentResolver resolver;
	private MessageStore store;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		SystemProviders.install();
		// The radio is one per process and keeps the last text it was given.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		store = FreshMessageStore.start(context);
	}

	@After
	public void tearDown() {
		store.destroy();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// the store's own looper posts its work with short delays: let the test clock move too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	private Uri sms(String box, String address, String body, int read) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("read", read);
		return resolver.insert(Uri.parse("content://sms/" + box), v);
	}

	private int count(String box, String selection) {
		Cursor c = resolver.query(Uri.parse("content://sms/" + box), null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A change in the SMS provider reloads the conversations with their unread counts. */
	@Test
	public void conversationsWithUnreadCounts() throws Exception {
		// The conversation tab asks for a reload as soon as it has the store.
		store.onChanged();
		sms("inbox", "5550101", "one", 0);
		sms("inbox", "5550101", "two", 0);
		sms("inbox", "5550202", "three", 1);
		waitFor(() -> store.getConversations().size() == 2);
		int unread = 0;
		for (Object o : store.getConversations()) {
			unread += ((ContactLoader) o).getUnreadCount();
		}
		assertEquals(2, unread);
		assertEquals(2, store.getUnreadCount());
	}

	/** A text goes out through the radio and, on the radio's OK, is kept in the sent box. */
	@Test
	public void sentSmsIsStoredInSentBox() throws Exception {
		long thread = store.sendSms("5550101", "hello", null);
		assertTrue(thread > 0);
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		waitFor(() -> radio.getLastSentTextMessageParams() != null);
		assertEquals("hello", radio.getLastSentTextMessageParams().getText());
		Intent sent = shadowOf(radio.getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		context.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		waitFor(() -> count("sent", "body='hello'") == 1);
	}

	/** The radio's OK for one text marks that text sent, not the other one still in the outbox. */
	@Test
	public void sendResultMarksOnlyItsOwnText() throws Exception {
		long first = android.content.ContentUris.parseId(sms("outbox", "5550101", "first", 1));
		sms("outbox", "5550202", "second", 1);
		Intent sent = new Intent("SENT");
		sent.putExtra("smsid", first);
		context.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		waitFor(() -> count("sent", "body='first'") == 1);
		assertEquals(1, count("outbox", "body='second'"));
	}

	/** A draft is kept in its thread; deleting the thread removes its messages. */
	@Test
	public void draftKeptAndThreadDeleted() throws Exception {
		store.saveDraft(new ArrayList<String>(Arrays.asList("5550101")), "later");
		assertEquals(1, count("draft", "body='later'"));
		sms("inbox", "5550101", "hi", 1);
		long thread = MessageStore.getThreadId(context, new ArrayList<String>(Arrays.asList("5550101")));
		store.updateThreadsFromList(null, 0, new ArrayList<Long>(Arrays.asList(thread)), true);
		waitFor(() -> count("", "thread_id=" + thread) == 0);
	}

	/** An incoming SMS broadcast reaches the store's listeners and the message shows as new. */
	@Test
	public void incomingSmsReachesListeners() throws Exception {
		final int[] received = { 0 };
		store.addListener("test", new SmsListener() {
			@Override
			public void onSmsReceived(int token, String from) {
				received[0]++;
			}
		});
		sms("inbox", "5550303", "news", 0);
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		waitFor(() -> received[0] == 1 && store.getUnreadCount() == 1);
	}
}
