package com.selmerix.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.selmerix.util.SimInfo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 短信
 * 
 */
public final class SmsMessage extends BaseMessage {

	public static final Uri SMS_URI = Uri.parse("content://sms/");

	/**
	 * Reads the row through the shared column indexes and then resolves the contact from the
	 * address.
	 */
	public SmsMessage(Context context, Cursor cursor, ColumnIndex columnIndex) {
		super(context, 1, cursor, columnIndex);

		// 如果收件箱，address为发件人；如果发件箱，address为收件人
		address = cursor.getString(columnIndex.address);

		date = cursor.getLong(columnIndex.date);

		read = cursor.getInt(columnIndex.read);

		cursor.getLong(columnIndex.status);

		uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);

		boxType = cursor.getInt(columnIndex.type);

		body = cursor.getString(columnIndex.body);

		locked = cursor.getInt(columnIndex.locked);

		resolveContact();
	}

	public static void queryMessages(Context context, String selection,
			String sortByDate, ArrayList messages, TreeMap idIndex) {
		BaseMessage.queryInto(context, SMS_URI,
				SimInfo.emailProjection(), selection, sortByDate, messages,
				idIndex);
	}

	@Override
	public final String getText() {
		return body;
	}

}
