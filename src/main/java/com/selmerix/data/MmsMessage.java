package com.selmerix.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selmerix.util.SimInfo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * An MMS row of the system MMS provider, read through MessageFactory.PUSH_COLUMNS. The provider
 * keeps dates in seconds; they are held in milliseconds like the other messages.
 */
public final class MmsMessage extends BaseMessage {

	public static final Uri MMS_URI = Uri.parse("content://mms");

	public static final Uri CONTENT_URI = MMS_URI;

	private String subject;

	private int status;

	public MmsMessage(Context context, Cursor cursor, ColumnIndex columnIndex) {
		super(context, 2, cursor, columnIndex);

		date = cursor.getLong(columnIndex.date) * 1000;

		read = cursor.getInt(columnIndex.read);

		// msg_box: 1 inbox, 2 sent, 3 draft, 4 outbox
		boxType = cursor.getInt(columnIndex.code15);

		locked = cursor.getInt(columnIndex.locked);

		subject = cursor.getString(columnIndex.code10);

		status = cursor.getInt(columnIndex.code21);

		uri = ContentUris.withAppendedId(MMS_URI, messageId);

		body = subject == null ? "" : subject;

		resolveContact();
	}

	public static void queryMessages(Context context, String selection,
			String sortByDate, ArrayList messages, TreeMap idIndex) {
		BaseMessage.queryInto(context, MMS_URI,
				SimInfo.groupProjection(), selection, sortByDate, messages,
				idIndex);
	}

	public final String getSubject() {
		return subject;
	}

	public final int getStatus() {
		return status;
	}

	@Override
	public final String getText() {
		return body;
	}
}
