package com.selmerix.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selmerix.util.CommonUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 消息基类
 */
public abstract class BaseMessage implements Comparable {

	public static final Uri ALL_URI = Uri.parse("content://mms-sms/");

	protected Context context = null;

	private int transport = 1;

	protected long messageId = 0;

	protected int boxType = 0;

	protected long threadId = 0;

	protected int locked = 0;

	protected long date = 0;

	protected String address = "";

	protected String body = "";

	protected int read = 1;

	private int subtype = -1;

	private long contactId = -1;

	private String displayName;

	protected Uri uri; // 短信的URI地址

	public BaseMessage(Context context, int transport) {
		this.context = context;
		this.transport = transport;
	}

	/**
	 * The address starts as the thread's single recipient from AddressCache and is null for group
	 * threads.
	 */
	public BaseMessage(Context context, int transport, Cursor cursor,
			ColumnIndex columnIndex) {
		this.context = context;
		this.messageId = cursor.getLong(columnIndex.id);
		this.threadId = readThreadId(cursor, columnIndex);
		this.transport = transport;

		this.address = AddressCache.getRecipients(threadId);
		this.displayName = address;
	}

	/**
	 * Maps the URI authority to a transport code: 1 sms, 2 mms, 3 yms, 0 otherwise.
	 */
	public static int transportOf(Uri uri) {
		String scheme = uri.getAuthority();
		if ("sms".equals(scheme))
			return 1;
		if ("mms".equals(scheme))
			return 2;
		if ("com.selmerix.yms".equals(scheme))
			return 3;
		return 0;
	}

	/**
	 * Either list or index may be null and is then skipped; rows the factory cannot build are
	 * dropped and query errors end the load early.
	 */
	protected static void queryInto(Context context, Uri uri,
			String[] columns, String selection, String sortByDate,
			ArrayList messages, TreeMap idIndex) {
		Cursor cursor = null;

		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, columns, selection, null, sortByDate);
			BaseMessage message;

			while (cursor.moveToNext()) {
				message = MessageFactory.createMessage(context, cursor, true);
				if (message != null) {
					if (messages != null) {
						messages.add(message);
					}

					if (idIndex != null) {
						// The index is keyed by message URI, so a second message with the same URI
						// replaces the first.
						idIndex.put(message.uri, message);
					}
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	protected long readThreadId(Cursor cursor, ColumnIndex columnIndex) {
		return cursor.getLong(columnIndex.threadId);
	}

	public abstract String getText();

	public final void setRead(int read) {
		this.read = read;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final void setSubtype(int type) {
		subtype = type;
	}

	public final void setDate(long date) {
		this.date = date;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setBoxType(int boxType) {
		this.boxType = boxType;
	}

	public final void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	/**
	 * Orders messages by date only.
	 */
	public int compareTo(Object other) {
		BaseMessage otherMessage = (BaseMessage) other;
		return CommonUtils.compareLongs(this.date, otherMessage.date);
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * A null address becomes "" so later string use cannot fail; without a contact match the
	 * address is shown as the name.
	 */
	public final void resolveContact() {
		if (address == null) {
			address = "";

			if (displayName == null) {
				displayName = "";
			}
		} else {
			ContactMatch matchInfo = ContactLookup.lookup(address);
			if (matchInfo == null) {
				displayName = address;
			} else {
				contactId = matchInfo.getContactId();
				displayName = matchInfo.getDisplayName();
				subtype = matchInfo.getSubtype();
			}
		}
	}

	public final boolean isLocked() {
		return locked != 0;
	}

	public final String getAddress() {
		return address;
	}

	public final boolean isRead() {
		return read != 0;
	}

	public final long getMessageId() {
		return messageId;
	}

	public final long getThreadId() {
		return threadId;
	}

	public final long getDate() {
		return date;
	}

	public final String getBody() {
		return body;
	}

	public final long getContactId() {
		return contactId;
	}

	public final int getSubtype() {
		return subtype;
	}

	public final int getTransport() {
		return transport;
	}

	public final int getBoxType() {
		return boxType;
	}

	public final Uri getUri() {
		return uri;
	}

	/**
	 * Box types 1 and 8 to 11 are all counted as outbox here.
	 */
	public final boolean isOutbox() {
		return boxType == 1 || boxType == 8 || boxType == 9 || boxType == 10
				|| boxType == 11;
	}
}
