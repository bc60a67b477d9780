/*
 * Models one conversation thread and loads its messages. fromCursor builds a loader from a threads
 * row, and mergeYmsThread and onMessageUpdate then fold in counts, dates and draft state.
 * resolveAddresses turns recipient numbers into names and finds any stored draft. loadMessages
 * pulls a window of SMS, MMS and, when a YMS thread id is set, YMS rows into one sorted list. The
 * list and its URI maps are replaced together under messagesLock, and non-group messages copy the
 * names that resolveAddresses fills in, so it should run first.
 */
package com.selmerix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony.Threads;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.MessageStore;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SimInfo;
import com.selmerix.view.Identified;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.model.ConversationSummary;
import com.selmerix.yms.model.PrivateMessage;
import com.selmerix.yms.social.LoginHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public final class ContactLoader implements Identified, Comparable {

	/**
	 * fromCursor reads these by position: 0 id, 2 message count, 3 recipient ids, 4 snippet, 5
	 * snippet charset.
	 */
	private static String[] threadColumns;

	private static String[] threadColumnsWithExtra;

	/**
	 * Each is a one-element array holding a whole SQL fragment: a comma-joined column list, then
	 * from, where and order clauses, ending in "--", which in SQL makes the rest of the line a
	 * comment.
	 */
	public static final String[] threadsQuery;

	public static final String[] threadsQueryWithNetwork;

	static {
		Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

		threadColumns = new String[] { BaseColumns._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS, Threads.SNIPPET,
				Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR, Threads.HAS_ATTACHMENT };

		threadColumnsWithExtra = new String[] { BaseColumns._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS, Threads.SNIPPET,
				Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR, Threads.HAS_ATTACHMENT, SimInfo.modeColumn() };

		threadsQuery = new String[1];
		threadsQueryWithNetwork = new String[1];

		String subquery = " ";
		// Worked example: columns a, b, c give " a,b,c", with a comma after every column but the
		// last.
		for (int index = 0; index < ContactLoader.threadColumns.length; index++) {
			subquery = subquery + ContactLoader.threadColumns[index];
			if (index != -1 + ContactLoader.threadColumns.length) {
				subquery = subquery + ",";
			}
		}

		threadsQuery[0] = (subquery + " from threads where date > 0 order by date desc -- ");

		subquery = " ";
		for (int index = 0; index < ContactLoader.threadColumnsWithExtra.length; index++) {
			subquery = subquery + ContactLoader.threadColumnsWithExtra[index];
			if (index != -1 + ContactLoader.threadColumnsWithExtra.length) {
				subquery = subquery + ",";
			}
		}

		threadsQueryWithNetwork[0] = (subquery + " from threads where date > 0 order by date desc -- ");

	}

	long threadId = 0;

	/**
	 * Set by mergeYmsThread; only a positive value makes loadMessages also query YMS messages.
	 */
	private long syncId = 0L;

	private int messageCount = 0;

	private int unreadCount = 0;

	private String recipientIds = "";

	private String snippet = "";

	private int snippetCharset = 0;

	private long lastDate = 0;

	/**
	 * -1 until resolveAddresses sets it from a match, and -2 for a group thread; getContactKind
	 * reports values of 0 or below as 0.
	 */
	private int contactKind = -1;

	private long contactId = -1;

	private String displayNames = "";

	private ArrayList addresses = new ArrayList();

	private String summaryText = "";

	private ArrayList recipientNumbers = new ArrayList(1);

	/**
	 * Set from draft rows in onMessageUpdate; resolveAddresses looks up an SMS or MMS draft by it,
	 * and NONE means no lookup.
	 */
	private MessageType threadKind = MessageType.NONE;

	boolean hasDraft = false;

	private boolean isGroup = false;

	/**
	 * Size of the message window; 0 means not loaded yet, and loadMessages then uses 100.
	 */
	private int loadLimit = 0;

	private String recipientIdArray[] = null;

	/**
	 * Shared by all loaders and by the static draft helpers, and filled on the first fromCursor
	 * call, so those helpers need a loader built first.
	 */
	static Context appContext = null;

	private int errorType = 0;

	private boolean isCached = false;

	BaseMessage draftMessage = null;

	private ArrayList messages = new ArrayList();

	/**
	 * Guards messages, messagesByUri and mmsByUri, which loadMessages replaces together.
	 */
	private final Object messagesLock = new Object();

	private TreeMap messagesByUri = new TreeMap();

	private TreeMap mmsByUri = new TreeMap();

	private boolean addressesResolved = false;

	/**
	 * Keys are YMS uids or conversation remarks; it is created only together with its first put,
	 * so when it is non-null it has a key for getContactName.
	 */
	private TreeMap contactNames = null;

	/**
	 * Staging for loadMessages: rebuilt on each load and published only when the load returns
	 * rows.
	 */
	private ArrayList loadedMessages = new ArrayList();

	private TreeMap smsByUri = new TreeMap();

	private TreeMap mmsMap = new TreeMap();

	private TreeMap ymsMap = new TreeMap();

	/**
	 * 1 or 2 from onMessageUpdate, 3 after a newer YMS summary was merged.
	 */
	private int lastMessageType;

	/**
	 * Any exception, such as a non-numeric recipient id, makes this return null, so callers must
	 * skip null results.
	 */
	public static ContactLoader fromCursor(Cursor cursor) {

		ContactLoader loader = new ContactLoader();

		try {
			String snippet = null;

			// The context is fetched from the MessageStore singleton only once and then shared by
			// every loader.
			if (appContext == null) {
				MessageStore localMessageStore = MessageStore.getInstance(null);
				appContext = localMessageStore.getContext();
			}

			loader.threadId = cursor.getLong(0);
			loader.messageCount = cursor.getInt(2);
			loader.recipientIds = cursor.getString(3);
			loader.snippetCharset = cursor.getInt(5);
			cursor.getInt(7);
			cursor.getInt(8);

			snippet = cursor.getString(4);
			int charset = loader.snippetCharset;

			// An empty snippet shows the mms string resource, and a nonzero charset means the
			// stored text must be decoded again.
			if (TextUtils.isEmpty(snippet)) {
				snippet = appContext.getString(R.string.mms);
			} else if (charset != 0) {
				// The snippet's chars become one byte each through ISO-8859-1 and are then decoded
				// with the row's charset.
				EncodedStringValue localEncodedStringValue = new EncodedStringValue(charset, toIso8859Bytes(snippet));
				snippet = localEncodedStringValue.getString();
			}

			loader.snippet = snippet;

			// Ids are space-separated: "4 9" gives two ids and so a group thread.
			loader.recipientIdArray = loader.recipientIds.split(" ");
			if (loader.recipientIdArray == null)
				return null;

			loader.isGroup = (loader.recipientIdArray.length > 1);

			for (int i = 0; i < loader.recipientIdArray.length; i++) {
				String address = AddressCache.getAddress(Integer.valueOf(loader.recipientIdArray[i]).intValue());
				// Ids without a cached address are dropped, so recipientNumbers can be shorter
				// than the id list, and hasContacts is false if none is left.
				if (!TextUtils.isEmpty(address)) {
					loader.recipientNumbers.add(address);
				}
			}

			int index = cursor.getColumnIndex(SimInfo.modeColumn());

			// Only the with-network projection has the mode column; otherwise errorType stays 0.
			if (index > 0) {
				loader.errorType = SimInfo.typeFromString(cursor.getString(index));
			}

		} catch (Exception e) {
			
			Exception exp = e;
			exp.getMessage();
			return null;

		}

		return loader;
	}

	// Removes the thread's SMS and MMS drafts.
	static void deleteDraft(ContactLoader loader) {
		// Acts only once resolveAddresses has loaded a draft, and then deletes both SMS and MMS
		// drafts whatever threadKind is; if that fails, both flags stay set.
		if (loader.draftMessage != null) {
			try {
				ContentResolver resolver = appContext.getContentResolver();
				resolver.delete(SmsMessage.SMS_URI, "thread_id='" + loader.threadId + "' AND type='3'", null);
				resolver.delete(MmsMessage.CONTENT_URI, "thread_id='" + loader.threadId + "' AND msg_box='3'", null);
				loader.draftMessage = null;
				loader.hasDraft = false;
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	// Stores a new SMS draft for the thread.
	static void insertDraft(ContactLoader loader, String body) {
		try {
			ContentResolver resolver = appContext.getContentResolver();
			ContentValues values = new ContentValues();
			long now = System.currentTimeMillis();
			values.put("thread_id", Long.valueOf(loader.threadId));
			// Several recipients are stored as one ';'-joined address.
			values.put("address", loader.getJoinedAddress());
			values.put("date", String.valueOf(now));
			values.put("body", body);
			values.put("type", Integer.valueOf(3));
			resolver.insert(SmsMessage.SMS_URI, values);
			loader.hasDraft = true;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Worked example: ("Ann", "555") adds "Ann   555\n" to summaryText and "Ann" to addresses;
	 * (null, "555") adds "555\n" and "555". A null number adds nothing.
	 */
	private void appendSummary(String title, String number) {
		if (number == null) {
			return;
		}

		if (title != null) {
			this.summaryText = this.summaryText + title + "   ";
			this.addresses.add(title);
		} else {
			this.addresses.add(number);
		}
		this.summaryText = this.summaryText + number + "\n";
	}

	// Replaces the body of the thread's existing SMS draft.
	static void updateDraft(ContactLoader loader, String body) {
		try {
			ContentResolver resolver = appContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("date", String.valueOf(System.currentTimeMillis()));
			values.put("body", body);
			// Changes every SMS draft row of the thread, but inserts nothing when there is none.
			resolver.update(SmsMessage.SMS_URI, values, "thread_id='" + loader.threadId + "' AND type='3'", null);
			loader.hasDraft = true;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * ISO-8859-1 maps each char from 0 to 255 to one byte; Java platforms must support it, so the
	 * empty fallback is not expected to run.
	 */
	private static byte[] toIso8859Bytes(String paramString) {
		byte[] result = null;
		try {
			result = paramString.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			result = new byte[0];
		}
		return result;
	}

	private void appendDisplayName(String paramString) {

		// Worked example: "Ann" and then "Bob" give "Ann; Bob".
		if (this.displayNames.length() == 0) {
			this.displayNames = paramString;
		} else {
			this.displayNames = this.displayNames + "; " + paramString;
		}
	}

	/**
	 * Reloads at once with the new window, unless the loader is cached.
	 */
	public final void setLoadLimit(int paramInt) {

		this.loadLimit = paramInt;
		loadMessages(false);
	}

	/**
	 * paramInt2 adds to the unread count only when paramInt3 is 0. A paramInt1 of 1 or 2 sets
	 * threadKind to SMS or MMS when paramInt4 is 3 (a draft); other rows leave it, whichever row
	 * comes last. For a draft, only lastDate moves forward. Otherwise a tie or newer date also sets
	 * lastMessageType.
	 */
	public final void onMessageUpdate(int paramInt1, int paramInt2, long paramLong, int paramInt3, int paramInt4) {

		this.unreadCount += (paramInt3 == 0) ? paramInt2 : 0;

		if (paramInt1 == 1 && paramInt4 == 3) {
			this.threadKind = MessageType.SMS;
		} else if (paramInt1 == 2 && paramInt4 == 3) {
			this.threadKind = MessageType.MMS;
		}

		if (paramInt4 != 3) {
			if (paramLong >= this.lastDate) {
				this.lastDate = paramLong;
				this.lastMessageType = paramInt1;
			}
		} else {
			this.hasDraft = true;
			this.lastDate = Math.max(this.lastDate, paramLong);
		}
	}

	/**
	 * The actual loading and reporting to the handler are left to MessageStore.
	 */
	public final void registerListener(Handler paramHandler) {

		MessageStore MessageStoreRef = MessageStore.getInstance(null);
		MessageStoreRef.loadMessages(paramHandler, this);
	}

	/**
	 * Counts add to any SMS and MMS totals already set. Only a strictly newer YMS time takes over
	 * the snippet and sets type 3: with lastDate 1000, a time of 2000 replaces it, but 1000 does
	 * not.
	 */
	public final void mergeYmsThread(ConversationSummary paramConversationSummary) {

		if (this.contactNames == null) {
			this.contactNames = new TreeMap();
		}
		this.contactNames.put(paramConversationSummary.getRemark(), paramConversationSummary.getTitle());
		this.syncId = paramConversationSummary.getId();
		this.messageCount += paramConversationSummary.getMessageCount();
		this.unreadCount += paramConversationSummary.getUnreadCount();
		long localLong = paramConversationSummary.getLastTime();

		if (this.lastDate < localLong) {
			this.lastDate = localLong;
			this.lastMessageType = 3;
			this.snippet = paramConversationSummary.getLastSnippet();
		}
	}

	public final void setDraft(String input) {

		// Saving runs on a new thread for each call, so the caller does not wait for the provider.
		new Thread(new DraftSaveRunnable(this, input), "set draft").start();
	}

	public final void setCached(boolean paramBoolean) {

		this.isCached = paramBoolean;
	}

	public final boolean hasContacts() {

		// Needs both a positive message count and at least one resolved number.
		return (this.messageCount > 0) && (this.recipientNumbers.size() > 0);
	}

	public final boolean deleteMessage(Uri uri) {
		boolean deleted = true;

		synchronized (messagesLock) {
			try {

				ContentResolver resolver = appContext.getContentResolver();

				// The provider row is deleted first; if that throws, the in-memory list and maps
				// stay as they were and false is returned.
				resolver.delete(uri, null, null);

				BaseMessage msg = null;
				// 2 is MMS and 1 is SMS; any other transport only deletes the provider row.
				switch (BaseMessage.transportOf(uri)) {
				case 2:
					msg = (BaseMessage) mmsByUri.remove(uri);
					break;
				case 1:
					msg = (BaseMessage) messagesByUri.remove(uri);
					break;
				}

				if (msg != null) {
					// The list is copied rather than edited, so a list already returned by
					// getMessages never changes under its holder.
					ArrayList newList = (ArrayList) ContactLoader.this.messages.clone();
					newList.remove(msg);
					ContactLoader.this.messages = newList;
				}

			}

			catch (Exception e) {
				deleted = false;
				e.getMessage();
			}
		}

		return deleted;
	}

	public final ArrayList loadMessages(boolean flag) {
		// A cached loader returns its last list without querying.
		if (isCached) {
			return messages;
		}

		MessageStore messageStore = MessageStore.getInstance(null);
		messageStore.setCurrentThreadId(threadId);

		int QueryLimit = 0;
		// With flag set and unloaded messages remaining, the window grows by 100, e.g. 100 to 200.
		// A limit of 0 starts at 100. Otherwise the same window is reloaded, new rows included.
		if (flag && loadLimit < messageCount) {
			QueryLimit = loadLimit + 100;
		} else if (loadLimit == 0) {
			QueryLimit = 100;
		} else
			QueryLimit = loadLimit;
		loadLimit = QueryLimit;

		loadedMessages = new ArrayList();

		smsByUri = new TreeMap();

		mmsMap = new TreeMap();

		// SMS drafts (type 3) are left out, while the MMS query has no box filter.
		SmsMessage.queryMessages(appContext, (new StringBuilder("thread_id = ")).append(threadId).append(" and ").append("type != 3")
				.toString(), (new StringBuilder("date DESC limit ")).append(QueryLimit).toString(), loadedMessages, smsByUri);

		MmsMessage.queryMessages(appContext, (new StringBuilder("thread_id = ")).append(threadId).toString(),
				(new StringBuilder("date DESC limit ")).append(QueryLimit).toString(), loadedMessages, mmsMap);

		// Each source is limited on its own, so up to three times QueryLimit rows can arrive
		// before the trim.
		if (syncId > 0) {
			PrivateMessage.loadMessages(appContext, (new StringBuilder("thread_id=")).append(syncId).toString(),
					(new StringBuilder("date DESC limit ")).append(QueryLimit).toString(), loadedMessages, ymsMap);
		}

		Collections.sort(loadedMessages);

		// Worked example: 100 SMS and 30 MMS at limit 100 give 30 removals from index 0, each also
		// dropped from its URI map.
		for (int num = loadedMessages.size() - QueryLimit; num > 0; num--) {
			mmsMap.remove(((BaseMessage) loadedMessages.get(0)).getUri());
			smsByUri.remove(((BaseMessage) loadedMessages.get(0)).getUri());
			loadedMessages.remove(0);
		}

		Iterator iterator = loadedMessages.iterator();
		BaseMessage message = null;
		while (iterator.hasNext()) {
			message = (BaseMessage) iterator.next();
			// Group messages look up their own sender; otherwise each message copies the thread's
			// names and kind.
			if (isGroup) {
				message.resolveContact();
			} else {
				message.setDisplayName(displayNames);
				message.setSubtype(contactKind);
			}
		}

		synchronized (messagesLock) {
			// An empty result keeps the previous lists.
			if (loadedMessages.size() > 0) {
				(new StringBuilder("----------reset message array ")).append(loadLimit).toString();
				messages = loadedMessages;
				messagesByUri = smsByUri;
				mmsByUri = mmsMap;
			}
			return messages;
		}

	}

	public final boolean isGroup() {
		return isGroup;
	}

	public final long getContactId() {
		return contactId;
	}

	@Override
	public final int compareTo(Object paramObject) {
		// The other loader's date is passed first; with an ordinary long comparison, that puts
		// newer threads first.
		int i = CommonUtils.compareLongs(((ContactLoader) paramObject).lastDate, this.lastDate);
		return i;
	}

	public final int getUnreadCount() {
		return unreadCount;
	}

	public final int getLoadLimit() {
		return loadLimit;
	}

	public final int getErrorType() {
		return errorType;
	}

	public final String getContactName() {
		String name = null;

		// Null for groups or when no names were recorded; otherwise it is the smallest key in the
		// TreeMap.
		if (contactNames != null) {
			if (isGroup)
				name = null;
			else
				name = (String) this.contactNames.firstKey();
		}

		return name;
	}

	@Override
	public final long getId() {
		return threadId;
	}

	public final boolean resolveAddresses() {

		// Once a pass succeeds, later calls return true without any work; after an exception the
		// flag stays false and the next call runs again.
		if (addressesResolved) {
			return addressesResolved;
		}

		try {
			for (final String number : (ArrayList<String>) recipientNumbers) {

				ContactMatch match = ContactLookup.findMatch(number);
				if (match != null) {
					// Each matched number overwrites contactId and contactKind, so for several
					// numbers the last match wins.
					contactId = match.getContactId();
					ContactInfo ymsContact;

					// Only a positive contact id is looked up, to record that contact's YMS uid
					// and phone.
					if (contactId > 0) {

						try {
							Contact contact = ContactRepository.getInstance(appContext).getContact(contactId);

							if (contact != null) {
								ymsContact = contact.findYmsContact(number);
								if (ymsContact != null) {
									if (contactNames == null) {
										contactNames = new TreeMap();
									}
									contactNames.put(ymsContact.getUid(), ymsContact.getPhone());
								}
							}
						}

						catch (Exception e) {

							e.getMessage();
						}
					}

					appendDisplayName(match.getDisplayName());

					// A placeholder match shows only the number in the summary, though its display
					// name is still added.
					if (match.isPlaceholder()) {
						appendSummary(null, number);
					} else {
						appendSummary(match.getDisplayName(), number);
					}

					contactKind = match.getKind();
				} else {
					appendDisplayName(number);
					appendSummary(null, number);
				}
			}

			// A group always ends with -2 for both kind and id, whatever the matches set.
			if (isGroup) {
				contactKind = -2;
				contactId = -2L;
			}

			addressesResolved = true;
		} catch (Exception e) {
			e.getMessage();
		}

		// Each time the draft flag is set without a draft object, the lookup runs once; finding no
		// row clears hasDraft.
		if (hasDraft && draftMessage == null) {

			ArrayList list = new ArrayList();

			if (threadKind == MessageType.SMS) {
				SmsMessage.queryMessages(appContext, (new StringBuilder("thread_id = ")).append(threadId).append(" and ")
						.append("type=").append(3).toString(), "date DESC", list, null);
			} else if (threadKind == MessageType.MMS)
				MmsMessage.queryMessages(appContext, (new StringBuilder("thread_id = ")).append(threadId).append(" and ").append("msg_box=")
						.append(3).toString(), "date DESC", list, null);

			if (list.size() > 0) {
				draftMessage = (BaseMessage) list.get(0);
				draftMessage.setDisplayName(displayNames);
				draftMessage.setSubtype(contactKind);
				draftMessage.setContactId(contactId);
			} else {
				hasDraft = false;
			}
		}
		return addressesResolved;
	}

	public final void refresh() {

		// The whole reload, queries included, runs under the lock; Java monitors are reentrant, so
		// the inner synchronized block in loadMessages does not block.
		synchronized (messagesLock) {
			loadMessages(false);
		}
	}

	public final BaseMessage getDraft() {
		return draftMessage;
	}

	public final void clearCache() {
		synchronized (messagesLock) {
			// The next load starts again at 100 rows; the messages list itself is kept.
			loadLimit = 0;
			messagesByUri.clear();
			mmsByUri.clear();
		}
	}

	public final ArrayList getMessages() {

		synchronized (messagesLock) {
			MessageStore localMessageStore = MessageStore.getInstance(null);
			// Reading the list also marks this thread as current in MessageStore.
			localMessageStore.setCurrentThreadId(ContactLoader.this.threadId);
			return ContactLoader.this.messages;
		}
	}

	public final ArrayList loadMore() {

		// The limit grows by one, and loadMessages(false) then uses it unchanged, since it is
		// nonzero: 100 gives 101.
		this.loadLimit += 1;
		return loadMessages(false);
	}

	public final String getDisplayNames() {
		return displayNames;
	}

	public final String getSummary() {
		String summary = "";

		// Drops the last character, the trailing newline: "Ann   555\n" gives "Ann   555".
		if (summaryText.length() > 1) {
			summary = summaryText.substring(0, -1 + summaryText.length());
		}

		return summary;
	}

	public final ArrayList getAddresses() {
		return addresses;
	}

	public final ArrayList getRecipientNumbers() {
		return recipientNumbers;
	}

	/** The thread's numbers, as the conversation screen sends to them. */
	public final ArrayList getRecipients() {
		return getRecipientNumbers();
	}

	/** The thread's number(s) joined with ';', for calling and display. */
	public final String getNumber() {
		return getJoinedAddress();
	}

	/** The thread's names, for the recipients dialog. */
	public final String getRecipientNames() {
		return getDisplayNames();
	}

	/** Reloads the current window of messages. */
	public final ArrayList loadMessages() {
		return loadMessages(false);
	}

	/** Keeps the typed text as the thread's draft; empty text clears it. */
	public final void saveDraft(String text) {
		setDraft(text);
	}

	/**
	 * Worked example: ["555", "777"] gives "555;777", and an empty list gives "".
	 */
	public final String getJoinedAddress() {
		String allnum = "";
		for (String str : (ArrayList<String>) recipientNumbers) {
			if (allnum.length() > 0) {
				allnum = allnum + ";";
			}

			allnum = allnum + str;
		}

		return allnum;
	}

	public final int getContactKind() {
		int kind = 0;
		// Unset (-1) and group (-2) kinds both come back as 0.
		if (contactKind > 0) {
			kind = this.contactKind;
		}

		return kind;
	}

	public final int getLastMessageType() {
		return lastMessageType;
	}

	public final long getLastDate() {
		return lastDate;
	}

	public final String getSnippet() {
		return snippet;
	}

	public final int getMessageCount() {
		return messageCount;
	}

	public final ContactInfo getContactInfo() {
		String contactName = null;
		contactName = getContactName();
		if (contactName != null) {
			YmsClient localYmsClient = YmsClient.getInstance();
			if (localYmsClient != null) {
				// The name here is a key of contactNames and is used as a YMS uid.
				ContactInfo localContactInfo = localYmsClient.getContactStore().getFriendByUid(contactName);
				return localContactInfo;
			}
		}
		return null;
	}

	public final int getPresenceState() {
		int state = 0;

		// Presence is shown only for a single named non-group contact while LoginHelper reports
		// logging in; otherwise the result is 0.
		if ((!this.isGroup) && (this.contactNames != null) && (this.contactNames.size() == 1) && (LoginHelper.isLoggingIn())) {

			ContactInfo localContactInfo = getContactInfo();
			if (localContactInfo == null)
				return state;

			// Active is checked before online, so an active friend gives 3 even if it is also
			// online.
			if (localContactInfo.isActive())
				state = 3;
			else if (localContactInfo.isOnline())
				state = 2;
			else {
				state = 1;
			}
		}

		return state;
	}
}
