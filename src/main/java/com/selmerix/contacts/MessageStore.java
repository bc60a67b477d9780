/*
 * Keeps a process-wide cache of SMS, MMS and private-message conversations over the telephony
 * content provider, and routes sends, drafts, reads, locks, deletes and searches through it. The
 * constructor records the newest message date across the three sources, starts a looper worker
 * thread and waits on a one-shot latch before the instance is handed out. Provider changes
 * arriving through onChanged are coalesced into one delayed handler message. reloadAll rebuilds a
 * thread-id map, fills per-thread counts from grouped SMS and MMS queries, and
 * refreshConversations swaps the sorted list and map in under conversationsLock before pinging the
 * static UI handler. Writes run inline or are queued on a single-thread executor.
 */
package com.selmerix.contacts;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.selmerix.appwidget.ContactAppWidget;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.ChangeListener;
import com.selmerix.data.ContactLoader;
import com.selmerix.data.MmsMessage;
import com.selmerix.data.SmsMessage;
import com.selmerix.data.AddressCache;
import com.selmerix.data.ContactLookup;
import com.selmerix.sms.SmsInitializer;
import com.selmerix.sms.SmsNotifyManager;
import com.selmerix.sms.SmsSender;
import com.selmerix.ui.activity.SmsPopupActivity;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SimInfo;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.HeartbeatMonitor;
import com.selmerix.yms.model.PrivateMessage;
import com.selmerix.yms.provider.MessageTable;
import com.selmerix.yms.service.HandlerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageStore implements ChangeListener {

	/**
	 * Singleton slot: set by getInstance, cleared by destroy.
	 */
	static MessageStore instance = null;
  private static Object sHandlerLock = new Object();
  private static Handler sHandler = null;
  public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	/**
	 * While fillConversations is still running, a partial list is published after every 50
	 * completed threads.
	 */
	private static int BATCH_SIZE = 50;

	ExecutorService executor = null;
	/**
	 * Milliseconds; MMS dates, kept in seconds, are scaled by 1000 before they are compared.
	 */
	long latestDate = 0;
	Object activityLock = new Object();
	SmsPopupActivity popupActivity = null;
	Handler handler = null;
	LooperThread workerThread = null;
	/**
	 * Count of one; the constructor blocks on it until it reaches zero.
	 */
	final CountDownLatch workerReady = new CountDownLatch(1);

	Context context = null;
	MessageStoreReceiver convReceiver = null;
	SmsSendResultReceiver sentReceiver = null;
	SmsDeliveryReceiver deliveredReceiver = null;
	SmsResultReceiver smsReceiver = null;
	ContactsObserver smsObserver = null;
	ContactsObserver mmsObserver = null;
	/**
	 * Keyed by class name, so adding a second listener under the same name replaces the first.
	 */
	HashMap listeners = new HashMap();
	ArrayList conversations = new ArrayList();
	/**
	 * Guards the swap of conversations and conversationMap in refreshConversations, and the reads
	 * and writes in loadThread and updateMessageUri.
	 */
	final Object conversationsLock = new Object();
	private HashMap conversationMap = new HashMap();
	private BatchInfo stats = new BatchInfo();
	/**
	 * The thread open on screen; 0 means none. refreshConversations carries its load limit into a
	 * new map and resets this to 0 when the thread disappears.
	 */
	private long currentThreadId = 0;

	private ArrayList lockedList = new ArrayList();
	private ArrayList searchResults = new ArrayList();

	/**
	 * Duplicate addresses collapse in the set, so ["a","a","b"] asks for the thread of {a,b}. An
	 * empty list returns 0 without calling the provider.
	 */
	public static long getThreadId(Context context, ArrayList addresses) {
		long ret = 0;
		if (addresses.size() > 0) {
			Set recipients = new HashSet();
			for (String address : (ArrayList<String>)addresses) {
				recipients.add(address);
			}
			ret = Telephony.Threads.getOrCreateThreadId(context, recipients);
		}
		return ret;
	}
	
	/**
	 * Writes one row into the queued box and returns its id from the returned uri. The SIM column
	 * is set only when a secondary SIM is available and simType is non-null. Returns 0 if the
	 * insert or the id parsing throws.
	 */
	private long insertQueued(String address, String text, long threadId, String simType) {
		long id = 0;
		try {
			ContentResolver resolver = this.context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("body", text);
			values.put("thread_id", threadId);
			if (SimInfo.isSecondaryAvailable() && simType != null) {
				values.put(SimInfo.modeColumn(), SimInfo.normalizeTypeName(simType));
			}
			Uri ret = resolver.insert(Uri.parse("content://sms/queued"), values);
			id = ContentUris.parseId(ret);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return id;
	}
	
	/**
	 * The thread id comes from the whole group, but queued rows are written only for the reachable
	 * addresses. loadThread then recounts that thread in the cache before the sender is woken to
	 * drain the queue.
	 */
	private long sendToGroup(ArrayList groupAddresses, ArrayList reachableAddresses, String text, String simType) {
		long threadId = getThreadId(this.context, groupAddresses);
		for (String address : (ArrayList<String>)reachableAddresses) {
			insertQueued(address, text, threadId, simType);
		}
		loadThread(threadId);
		String tag = "sendGroupSMS " + SmsSender.getInstance(this.context);
		SmsSender.getInstance(this.context).wakeUp();
		return threadId;
	}
	
	/**
	 * Reuses the first projection of SimInfo.mmsKeys(), cuts it at its own " where " and appends
	 * an id filter; the trailing " -- " turns whatever the provider appends into an SQL comment.
	 * For example "cols from t where a=1" with id 42 becomes "cols from t where _id = '42' -- ".
	 * With no " where " at an index above 0 the projection is used unchanged. Returns null when
	 * there is no row or the query throws.
	 */
	public static ContactLoader loadConversation(Context context, long threadId, boolean loaded) {
		ContactLoader ret = null;
		try {
			final ContentResolver resolver = context.getContentResolver();
			String selections = SimInfo.mmsKeys()[0];
			// narrow the projection's own where clause down to this thread
			final String where = " where ";
			int end = selections.indexOf(where, 0);
			if (end > 0) {
				selections = selections.substring(0, end) + where + "_id = '" + threadId + "' -- ";
			}
			Cursor cursor = resolver.query(SmsMessage.SMS_URI, 
					new String[] {selections}, null, null, null);
			// Only the first row is used.
			if (cursor.moveToNext()) {
				ret = ContactLoader.fromCursor(cursor);
				if (ret != null && loaded) {
					ret.resolveAddresses();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	private MessageStore(Context context) {
		this.context = context;
		// One aggregate column, so each cursor holds a single row with the newest date of its
		// source.
		final String [] latestMax = new String[] { "max(date)" };
		try {
			final Cursor cursor = this.context.getContentResolver().query(
					SmsMessage.SMS_URI, latestMax, null, null,
					null);
			if (cursor.moveToFirst()) {
				long date = cursor.getLong(0);
				this.latestDate = Math.max(this.latestDate, date);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
		try {
			final Cursor cursor = this.context.getContentResolver().query(
					MmsMessage.MMS_URI, latestMax, null, null,
					null);
			if (cursor.moveToFirst()) {
				long date = cursor.getLong(0);
				// MMS stores seconds: 1,234 s becomes 1,234,000 ms before the max.
				this.latestDate = Math.max(this.latestDate, date * 1000);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
		try {
			final Cursor cursor = this.context.getContentResolver().query(
					PrivateMessage.URI, latestMax, null, null,
					null);
			if (cursor.moveToFirst()) {
				long date = cursor.getLong(0);
				this.latestDate = Math.max(this.latestDate, date);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
		
		SimInfo.init(context);
		
		this.workerThread = new LooperThread(new WorkerRunnable(this));
		this.workerThread.start();
		// The store is handed out once its worker has set the handler, receivers and executor.
		try {
			// An interrupt is swallowed and construction returns without waiting any further.
			this.workerReady.await();
		} catch (InterruptedException ex) {
			ex.getMessage();
		}
	}

	/**
	 * Double-checked creation under the class lock. A null context never creates a store and
	 * returns whatever instance exists, possibly null. The application context is stored rather
	 * than the one passed in, so the store does not pin the caller.
	 */
	public static MessageStore getInstance(Context context) {
		if (instance != null || context == null) {
			return instance;
		}
		synchronized (MessageStore.class) {
			if (instance == null) {
				final Context savingContext = context.getApplicationContext();
				instance = new MessageStore(savingContext);
			}
		}
		return instance;
	}

  /**
   * Once cleared, refreshConversations stops posting refresh messages.
   */
  public static void resetHandler() {
    synchronized (sHandlerLock) {
      sHandler = null;
    }
  }

	/**
	 * Expects rows grouped by read, type and thread_id, ordered by thread_id, with columns count,
	 * date, read, box type and thread_id. Consecutive rows of the same thread reuse the previous
	 * loader, so the map is only consulted when the id changes; rows whose thread is not in the
	 * map are skipped. Trace for ids 5, 5, 9: row one seeds previous with 5, row two updates it,
	 * row three counts 5 as loaded, resolves its addresses and moves previous to 9, which is
	 * resolved after the loop.
	 */
	private void fillConversations(int type, Cursor wanted, HashMap targetMap) {
		ContactLoader previous = null;
		long previousId = 0;
		int loaded = 0;
		while (wanted.moveToNext()) {
			long id = wanted.getLong(4);
			ContactLoader loader = null;
			if (previousId != id) {
				loader = (ContactLoader) targetMap.get(id);
			} else {
				loader = previous;
			}
			if (loader != null) {
				int count = wanted.getInt(0);
				long date = wanted.getLong(1);
				int read = wanted.getInt(2);
				int boxType = wanted.getInt(3);
				loader.onMessageUpdate(type, count, date, read, boxType);
				// The first matched row only seeds the previous loader; there is nothing finished
				// to resolve yet.
				if (previousId == 0) {
					previous = loader;
					previousId = id;
					continue;
				}
				if (previousId != id) {
					loaded++;
					previous.resolveAddresses();
					previous = loader;
					previousId = id;
					// With 120 threads this publishes after the 50th and the 100th; the map passed
					// on is still being filled.
					if (loaded % BATCH_SIZE == 0) {
						refreshConversations(targetMap, false);
						String tag = "notify conv load finish " + loaded + " / "
								+ targetMap.size();
					}
				}
			}
		}

		// The last thread never sees an id change, so it is resolved here.
		if (previous != null) {
			previous.resolveAddresses();
		}
	}

  public static void setHandler(Handler handler) {
    synchronized (sHandlerLock) {
      sHandler = handler;
    }
  }

	/**
	 * The open thread's loader in the new map inherits the old load limit; its cached flag ends
	 * true for an SMS refresh and false for an MMS refresh. Only loaders with contacts whose
	 * addresses resolve are listed, while the map keeps every entry. Both references are replaced
	 * under the lock, and message 7 is posted after 50 ms unless one is already pending, so bursts
	 * of refreshes produce one UI message.
	 */
	private void refreshConversations(HashMap newMap, boolean isMmsRefresh) {
		if (this.currentThreadId > 0) {
			// maintain current thread
			ContactLoader old = (ContactLoader) this.conversationMap
					.get(this.currentThreadId);
			if (old != null) {
				ContactLoader loader = (ContactLoader) newMap
						.get(this.currentThreadId);
				if (loader != null) {
					if (isMmsRefresh) {
						loader.setCached(false);
					}
					loader.setLoadLimit(old.getLoadLimit());
					loader.setCached(!isMmsRefresh);
				} else {
					// The open thread is gone from the new data, so no later refresh tries to
					// carry its state.
					this.currentThreadId = 0;
				}
			}
		}

		ArrayList loaded = new ArrayList();
		for (Map.Entry<Long, ContactLoader> entry : ((Map<Long, ContactLoader>) newMap)
				.entrySet()) {
			final ContactLoader item = entry.getValue();
			if (item.hasContacts()) {
				boolean ready = item.resolveAddresses();
				if (ready) {
					loaded.add(item);
				}
			}
		}
		// Uses ContactLoader's natural order.
		Collections.sort(loaded);
		synchronized (this.conversationsLock) {
			this.conversations = loaded;
			this.conversationMap = newMap;
      synchronized (sHandlerLock) {
        try {
          if (sHandler != null) {
            if (!sHandler.hasMessages(7)) {
              sHandler.sendEmptyMessageDelayed(7, 50);
            }
          }
        } catch (Exception e) {
          e.getMessage();
        }
      }
		}
	}

	/**
	 * Returns 0 when the message row is missing or the query throws.
	 */
	static long getThreadIdForMessage(Context context, long id) {
		long threadId = 0;
		try {
			final ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(SmsMessage.SMS_URI,
					new String[] { "thread_id" }, "_id='" + id + "'", null,
					null);
			if (cursor.moveToFirst()) {
				threadId = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
		return threadId;
	}

	public static ArrayList divideText(String text) {
		// SmsManager splits the text into the parts a multipart send needs.
		return SmsManager.getDefault().divideMessage(text);
	}

	// creates and registers the receivers, observers and the worker executor
	final void registerListeners(Handler handler) {
		// Creates the sender before the receivers that report its results are registered.
		SmsSender.getInstance(this.context);
		SmsInitializer.initialize(this.context);
		this.convReceiver = new MessageStoreReceiver(this);
		this.sentReceiver = new SmsSendResultReceiver(this);
		this.deliveredReceiver = new SmsDeliveryReceiver(this);
		this.smsReceiver = new SmsResultReceiver(this);
		this.smsObserver = new ContactsObserver(this, handler);
		this.mmsObserver = new DisabledContactsObserver(this, handler);
		HandlerRegistry.attach(this.context, handler);
		// Android 14 and later refuse a runtime receiver registered without an export flag.
		try {
			// SENT and DELIVERED are raised by this app's own PendingIntents from sendSmsNow, so
			// they stay not exported; the system's SMS and WAP push broadcasts need exported
			// receivers.
			this.context.registerReceiver(this.convReceiver, new IntentFilter("com.selmerix.yms.convready"), Context.RECEIVER_EXPORTED);
			this.context.registerReceiver(this.convReceiver, new IntentFilter("com.selmerix.friendlist.update"), Context.RECEIVER_EXPORTED);
			this.context.registerReceiver(this.sentReceiver, new IntentFilter("SENT"), Context.RECEIVER_NOT_EXPORTED);
			this.context.registerReceiver(this.deliveredReceiver, new IntentFilter("DELIVERED"), Context.RECEIVER_NOT_EXPORTED);
			this.context.registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Context.RECEIVER_EXPORTED);
			// The MIME type narrows WAP push to MMS notifications.
			this.context.registerReceiver(this.smsReceiver,
					new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED", "application/vnd.wap.mms-message"),
					Context.RECEIVER_EXPORTED);
			// The SMS observer also watches descendant uris; the second observer watches
			// MessageTable.CONTENT_URI.
			this.context.getContentResolver().registerContentObserver(SmsMessage.ALL_URI, true, this.smsObserver);
			this.context.getContentResolver().registerContentObserver(MessageTable.CONTENT_URI, true, this.mmsObserver);
		} catch (Exception ex) {
			ex.getMessage();
		}
		// One thread, so queued tasks run one at a time in submission order.
		this.executor = Executors.newSingleThreadExecutor(new DbThreadFactory());
	}

	/**
	 * Takes the cached loader or falls back to a provider lookup, then recounts the thread per
	 * read/type group with source code 1, the same code reloadAll passes for SMS rows. The loader
	 * is put back in the map, but the sorted conversation list is not rebuilt here.
	 */
	private ContactLoader loadThread(long thread_id) {
		synchronized (this.conversationsLock) {
			ContactLoader loader = (ContactLoader) this.conversationMap
					.get(thread_id);
			if (loader == null) {
				loader = loadConversation(this.context, thread_id, false);
			}

			if (loader != null) {
				try {
					final ContentResolver resolver = this.context
							.getContentResolver();
					Cursor newCursor = resolver
							.query(SmsMessage.SMS_URI,
									new String[] { "count(*) as c", "max(date)",
											"read", "type", "thread_id" },
									CommonUtils.appendGroupBy("thread_id ='"
											+ thread_id + "'", new String[] {
											"read", "type", "thread_id" }),
									null, "thread_id");

					while (newCursor.moveToNext()) {
						loader.onMessageUpdate(1, newCursor.getInt(0),
								newCursor.getLong(1), newCursor.getInt(2),
								newCursor.getInt(3));
					}
					newCursor.close();
					loader.resolveAddresses();
					this.conversationMap.put(thread_id, loader);
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
			return loader;
		}
	}

	/**
	 * Unread messages newer than the given date from all three sources, merged and sorted by
	 * natural order. MMS dates are scaled from seconds before comparing, and a date of 0 returns
	 * every unread message.
	 */
	private ArrayList queryNewMessages(long date) {
		final String smsWhere = "read='0' and date > '" + date + "'";
		final String mmsWhere = "read='0' and date * 1000 > " + date;
		final String pmWhere = "read=0 and date > '" + date + "'";

		ArrayList unreadMessages = new ArrayList();
		SmsMessage.queryMessages(this.context, smsWhere, null, unreadMessages, null);
		MmsMessage.queryMessages(this.context, mmsWhere, null, unreadMessages, null);
		PrivateMessage.loadMessages(this.context, pmWhere, null, unreadMessages, null);
		Collections.sort(unreadMessages);
		return unreadMessages;
	}

	/**
	 * If message 200 is already pending the call is dropped, so any number of changes within 50 ms
	 * produce one update.
	 */
	final synchronized void scheduleUpdate() {
		if (this.handler.hasMessages(200)) {
			return;
		}
		this.handler.sendEmptyMessageDelayed(200, 50);
	}

	/**
	 * Reloads the address cache, recounts unread from date 0 and pushes the count to the notifier
	 * and the widget. It then builds a map of every thread, adds SMS counts (rows with an empty
	 * body excluded), MMS counts with dates scaled to milliseconds and, when a client exists, its
	 * own threads, and publishes the result.
	 */
	final synchronized void reloadAll() {
		AddressCache.loadAddresses(this.context);
		HashMap map = new HashMap();
		this.stats = getSummary(0);
		SmsNotifyManager.getInstance(this.context).onUnreadChanged(
				this.stats.getCount(), this.stats.getDate());
		ContactAppWidget.refresh(this.context);

		final ContentResolver resolver = this.context.getContentResolver();
		Cursor contactCursor = null;
		try {
			contactCursor = resolver.query(SmsMessage.SMS_URI,
					SimInfo.mmsKeys(), null, null, null);
			int count = contactCursor.getCount();
			if (count > 0) {
				while (contactCursor.moveToNext()) {
					ContactLoader loader = ContactLoader
							.fromCursor(contactCursor);
					if (loader != null) {
						map.put(loader.getId(), loader);
					}
				}
				Cursor smsCursor = null;
				try {
					smsCursor = resolver
							.query(SmsMessage.SMS_URI,
									new String[] { "count(*) as c",
											"max(date)", "read", "type",
											"thread_id" },
									CommonUtils.appendGroupBy("body !='' ",
											new String[] { "read", "type",
													"thread_id" }), null,
									"thread_id, date");
					fillConversations(1, smsCursor, map);
					smsCursor.close();
				} catch (Exception ex2) {
					ex2.getMessage();
				}

				Cursor mmsCursor = null;
				try {
					// MMS dates are seconds; the max is scaled so both sources compare in
					// milliseconds.
					mmsCursor = resolver
							.query(MmsMessage.MMS_URI,
									new String[] { "count(*) as c",
											"max(date * 1000)", "read",
											"msg_box", "thread_id" },
									CommonUtils.appendGroupBy(null, new String[] {
											"read", "msg_box", "thread_id" }),
									null, "thread_id, date");
					fillConversations(2, mmsCursor, map);
					mmsCursor.close();
				} catch (Exception ex2) {
					ex2.getMessage();
				}
				final YmsClient client = YmsClient.getInstance();
				if (client != null) {
					client.getSettingsStore().fillConversations(map);
				}
				// True marks an MMS refresh, so the open thread's cached flag ends false.
				refreshConversations(map, true);
			} else {
				// No thread is left: the list is emptied too.
				refreshConversations(map, true);
			}
			String tag = "find " + count + " conversations updated.";

			contactCursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Sets type 6 and the current time on the one row with this id, wakes the sender only when a
	 * row changed, and returns the number of rows updated.
	 */
	public final int markMessageFailed(long id) {
		final ContentResolver resolver = this.context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("type", 6);
		values.put("date", System.currentTimeMillis());
		int count = resolver.update(SmsMessage.SMS_URI, values, "_id = '" + id
				+ "'", null);
		if (count > 0) {
			SmsSender.getInstance(this.context).wakeUp();
		}
		return count;
	}

	/**
	 * Runs a date-descending LIKE search over SMS (thread_id above 0) and private messages, then
	 * merges the two lists into searchResults like a merge sort, newest first, up to the cap. A
	 * null text is concatenated as the word null. Returns the total number of matches, not the
	 * number kept: 150 SMS and 100 private matches keep 200 and return 250.
	 */
	public final synchronized int searchMessages(String text, boolean moreMode,
			int limit) {
		ArrayList smsResult = new ArrayList();
		ArrayList pmResult = new ArrayList();
		// More mode grows the cap by 200 over the previous results: 200, then 400.
		int limitParam = moreMode ? this.searchResults.size() + 200 : 200;
		// quotes are doubled so the text stays inside the SQL literal
		String escaped = text == null ? null : text.replace("'", "''");
		SmsMessage.queryMessages(this.context, "body like '%" + escaped
				+ "%' and thread_id > 0", "date DESC", smsResult, null);
		PrivateMessage.loadMessages(this.context, "body like '%" + escaped + "%'",
				"date DESC", pmResult, null);
		int count = smsResult.size() + pmResult.size();
		synchronized (this.searchResults) {
			this.searchResults.clear();
			int smsLoaded = 0;
			int pmLoaded = 0;
			while (limitParam-- > 0) {
				BaseMessage sms = null;
				if (smsResult.size() > smsLoaded) {
					sms = (BaseMessage) smsResult.get(smsLoaded);
				}
				BaseMessage pm = null;
				if (pmResult.size() > pmLoaded) {
					pm = (BaseMessage) pmResult.get(pmLoaded);
				}
				if (sms == null && pm == null) {
					break;
				}
				if (sms != null && pm == null) {
					this.searchResults.add(sms);
					smsLoaded++;
					continue;
				}
				if (sms == null && pm != null) {
					this.searchResults.add(pm);
					pmLoaded++;
					continue;
				}
				// Equal dates go to the private message.
				if (sms.getDate() > pm.getDate()) {
					this.searchResults.add(sms);
					smsLoaded++;
				} else {
					this.searchResults.add(pm);
					pmLoaded++;
				}
			}
		}
		return count;
	}

	public final long sendSms(String address, String text, String simType) {
		ArrayList target = new ArrayList();
		target.add(address);
		return sendMessage(target, text, simType);
	}

	/**
	 * Null or empty text sends nothing and returns 0. Without a client every address gets an SMS.
	 * With a client, only the addresses filterContacts returns get queued rows; if it returns
	 * none, the thread id is still computed from the full list and no SMS is queued.
	 */
	public final long sendMessage(ArrayList target, String text, String simType) {
		long threadId = 0;
		if (text != null && text.length() > 0) {
			YmsClient client = YmsClient.getInstance();
			if (client == null) {
				threadId = sendToGroup(target, target, text, simType);
			} else {
				ArrayList phoneTargets = client.filterContacts(target, text);
				if (phoneTargets.size() > 0) {
					threadId = sendToGroup(target, phoneTargets, text, simType);
				} else {
					threadId = getThreadId(this.context, target);
				}
			}
		}
		return threadId;
	}

	/** Sends the text as SMS to every number, a friend online in YMS too (the thread's Send as SMS). */
	public final long sendSmsOnly(ArrayList target, String text, String simType) {
		// Unlike sendMessage there is no empty-text check, so an empty text still queues rows.
		return sendToGroup(target, target, text, simType);
	}

	/** The loaded thread of this id, or null while the store has not loaded it. */
	public final ContactLoader getThread(Long threadId) {
		return getConversation(threadId);
	}

	/**
	 * Sends a text to the numbers from the conversation screen; a resend (preview) goes the same
	 * way as a first send.
	 */
	public final long sendSms(ArrayList target, String text, String simType, boolean preview) {
		return sendMessage(target, text, simType);
	}

	/**
	 * Reads the cached map only; unlike loadThread there is no provider fallback.
	 */
	public final ContactLoader getConversation(Long threadId) {
		return (ContactLoader) this.conversationMap.get(threadId);
	}

	/**
	 * Merges the given messages with every unread one, keyed by uri, so a message in both appears
	 * once and the queried copy wins because it is put later. The result is sorted with
	 * MessageDateComparator.
	 */
	public final synchronized ArrayList getAllConversations(ArrayList smsMessages) {
		HashMap uniques = new HashMap();
		for (BaseMessage message : (ArrayList<BaseMessage>)smsMessages) {
			uniques.put(message.getUri(), message);
		}
		final ArrayList newMessages = queryNewMessages(0);
		for (BaseMessage message : (ArrayList<BaseMessage>)newMessages) {
			uniques.put(message.getUri(), message);
		}
		ArrayList all = new ArrayList();
		all.addAll(uniques.values());
		Collections.sort(all, new MessageDateComparator());
		return all;
	}

	public final void updateThreads(Handler handler, int types, long id, boolean read) {
		long ids[] = {id};
		// The single id is wrapped in an array so the same task handles one thread and many.
		executor.submit(new ThreadDeleteTask(this, handler, ids, read));
	}
	
	public final void setLocked(Handler handler, int types, Uri uri, boolean locked) {
		ContentValues values = new ContentValues();
		values.put("locked", locked ? 1 : 0);
		// Queued on the executor, so the lock change lands after any earlier task.
		executor.submit(new UpdateTask(this, handler, 4, uri, values));
	}
	
	public final void markRead(Handler handler, int types, ArrayList items) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		executor.submit(new UpdateTask(this, handler, items, values));
	}
	
	/**
	 * An empty list submits nothing. Every element must be a Long or the cast throws before any
	 * task is queued.
	 */
	public final void updateThreadsFromList(Handler handler, int type, ArrayList list, boolean read) {
		if (list.size() > 0) {
			long threadIds[] = new long[list.size()];
			int i = 0;
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				threadIds[i] = ((Long)iterator.next()).longValue();
				i++;
			}
			executor.submit(new ThreadDeleteTask(this, handler, threadIds, read));
		}
	}
	
	public final void deleteMessage(Handler handler, long id, Uri uri) {
		executor.submit(new UriQueryTask(this, handler, id, uri));
	}
	
	public final void markMessageRead(Handler handler, Uri uri) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		executor.submit(new UpdateTask(this, null, 3, uri, values));
	}
	
	public final void loadMessages(Handler handler, ContactLoader loader) {
		executor.submit(new BooleanCallbackTask(handler, loader));
	}
	
	public final void setPopupActivity(SmsPopupActivity activeActivity) {
		synchronized(this.activityLock) {
			// Passing null clears the popup reference.
			this.popupActivity = activeActivity;
		}
	}
	
	public final void removeListener(String className) {
		this.listeners.remove(className);
	}
	
	public final void addListener(String className, SmsListener listener) {
		this.listeners.put(className, listener);
	}
	
	/**
	 * Sends straight away instead of through the queued box, on the SIM type read at call time.
	 * Both PendingIntents use request code 0 and fire once; their SENT and DELIVERED broadcasts
	 * reach the receivers registered in registerListeners. FLAG_IMMUTABLE satisfies the mutability
	 * flag newer Android versions require.
	 */
	public final void sendSmsNow(String number, String text) {
		String simType = new SimInfo(this.context).getSimTypeName();
		final Intent sent = new Intent("SENT");
		final Intent delivered = new Intent("DELIVERED");
		final PendingIntent sentIntent = PendingIntent.getBroadcast(this.context, 0, sent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		final PendingIntent deliveredIntent = PendingIntent.getBroadcast(this.context, 0, delivered, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		HeartbeatMonitor.sendSms(number, null, text, sentIntent, deliveredIntent, this.context, simType);
	}
	
	/**
	 * Empty text saves nothing. All addresses go into one address column joined with ';', under
	 * the thread of the full set.
	 */
	public final void saveDraft(ArrayList addresses, String text) {
		if (text != null && text.length() > 0) {
			long threadId = getThreadId(this.context, addresses);
			try {
				final ContentResolver resolver = this.context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("address", CommonUtils.joinWithChar(addresses, ';'));
				values.put("body", text);
				values.put("thread_id", threadId);
				resolver.insert(Uri.parse("content://sms/draft"), values);
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}
	
	/**
	 * Removes the message from the cached loader and refreshes it, re-sorting the list when
	 * deleteMessage returns true. Returns true also when the thread is not cached.
	 */
	public final synchronized boolean updateMessageUri(long threadId, Uri uri) {
		synchronized(this.conversationsLock) {
			ContactLoader loader = (ContactLoader) this.conversationMap.get(threadId);
			boolean isLast = true;
			if (loader != null) {
				isLast = loader.deleteMessage(uri);
				loader.refresh();
				if (isLast) {
					Collections.sort(this.conversations);
				}
			}
			return isLast;
		}
	}
	
	@Override
  public final void onChanged() {
		scheduleUpdate();
	}
	
	public final void setCurrentThreadId(long threadId) {
		this.currentThreadId = threadId;
	}
	
	/**
	 * Takes ';'-separated addresses. A single address uses the address cache's thread id, kept
	 * only if that thread is loaded in the map. For several, every address needs a cached id,
	 * otherwise 0; the ids are sorted numerically and space-joined to match recipient_ids, so ids
	 * 12 and 7 give "7 12", queried with the same " -- " projection as loadConversation.
	 */
	public final long getThreadIdForAddresses(String target) {
		long result = 0;
		
		if (target != null) {
			String parts[] = target.split(";");
			if (parts != null) {
				if (parts.length == 1) {
					result = AddressCache.findThreadId(parts[0]);
					if (result > 0) {
						synchronized(this.conversationMap) {
							ContactLoader loader = (ContactLoader) this.conversationMap.get(result);
							if (loader == null) {
								result = 0;
							}
						}
					}
				} else {
					//find cached addresses
					AddressCache.loadAddresses(this.context);
					ArrayList addressIds = new ArrayList();
					boolean needAdd = true;
					for (int i = 0; i < parts.length; i++) {
						int id = AddressCache.findAddressId(parts[i]);
						if (id > 0) {
							addressIds.add(id);
						} else {
							needAdd = false;
							break;
						}
					}
					if (needAdd) {
						Collections.sort(addressIds);
						Cursor cursor = null;
						try {
							final ContentResolver resolver = this.context.getContentResolver();
							String selections = "_id, date, message_count, recipient_ids from threads where recipient_ids = '" + (CommonUtils.joinWithChar(addressIds, ' ') + "' -- ");
							cursor = resolver.query(SmsMessage.SMS_URI, new String[] {selections}, null, null, null);
							if (cursor.moveToFirst()) {
								result = cursor.getLong(0);
							}
							cursor.close();
						} catch (Exception ex) {
							ex.getMessage();
						}
					}
				}
			}
		}
		return result;
	}
	
	public final Context getContext() {
		return this.context;
	}
	
	/**
	 * Counts and dates come from the unread messages newer than the given date.
	 */
	public final BatchInfo getSummary(long date) {
		ArrayList unreadMessagesAfterDate = queryNewMessages(date);
		BatchInfo stats = new BatchInfo(unreadMessagesAfterDate);
		return stats;
	}
	
	/**
	 * Runs under the class lock so getInstance cannot hand out or build a store mid-teardown. An
	 * exception skips the remaining steps, but instance is still cleared. The receiver registered
	 * with two filters needs only one unregister.
	 */
	public final void destroy() {
		synchronized(MessageStore.class) {
			try {
				SmsSender.getInstance(this.context).stop();
				ContactLookup.clear();
				if (this.workerThread.looper != null) {
					this.workerThread.looper.quit();
				}
				this.context.unregisterReceiver(this.convReceiver);
				this.context.unregisterReceiver(this.sentReceiver);
				this.context.unregisterReceiver(this.deliveredReceiver);
				this.context.unregisterReceiver(this.smsReceiver);
				this.context.getContentResolver().unregisterContentObserver(this.smsObserver);
				this.context.getContentResolver().unregisterContentObserver(this.mmsObserver);
				this.convReceiver = null;
				this.sentReceiver = null;
				this.deliveredReceiver = null;
				this.smsReceiver = null;
				this.smsObserver = null;
				this.mmsObserver = null;
				if (this.executor != null) {
					this.executor.shutdown();
					this.executor = null;
				}
			} catch (Exception e) {
				e.getMessage();
			}
			instance = null;
		}
	}
	
	public final int getUnreadCount() {
		// Reflects the last summary taken by reloadAll.
		return this.stats.getCount();
	}
	
	public final ArrayList getConversations() {
		// Returns the live reference; refreshConversations replaces it rather than mutating it, so
		// a caller keeps the list it got.
		return this.conversations;
	}
	
	public final void clearLocked() {
		synchronized(this.lockedList) {
			this.lockedList.clear();
		}
	}
	
	/**
	 * Re-queries locked messages from all three sources and replaces the list reference each call.
	 */
	public final synchronized ArrayList getLockedConversations() {
		ArrayList lockedMessages = new ArrayList();
		SmsMessage.queryMessages(this.context, "locked = 1", null, lockedMessages, null);
		MmsMessage.queryMessages(this.context, "locked = 1", null, lockedMessages, null);
		PrivateMessage.loadMessages(this.context, "locked = 1", null, lockedMessages, null);
		Collections.sort(lockedMessages);
		synchronized(this.lockedList) {
			this.lockedList = lockedMessages;
			return this.lockedList;
		}
	}
	
	public final void clearSearchResults() {
		synchronized(this.searchResults) {
			this.searchResults.clear();
		}
	}
	
	public final ArrayList getSearchResults() {
		return this.searchResults;
	}
	
	/**
	 * Only the SMS and MMS tables are updated; private messages keep their read state.
	 */
	public final synchronized void markAllRead() {
		ContentValues values = new ContentValues();
		values.put("read", 1);
    final ContentResolver resolver = this.context.getContentResolver();
		resolver.update(SmsMessage.SMS_URI, values, "read = '0'", null);
		resolver.update(MmsMessage.MMS_URI, values, "read = '0'", null);
	}
}
