/*
 * Stores a one-to-one message in the message table and sends it to the server, building on
 * FileTransferItem with kind 3. The conversation id lives in threadId2, read from column code2 on
 * load or set through setThreadId. The base's thread id becomes a contact key mapped from it.
 * getSize inserts the row when needed, and refresh writes back the server state.
 */
package com.selmerix.yms.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selmerix.data.ColumnIndex;
import com.selmerix.util.SimInfo;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.provider.MessageTable;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;
import java.util.TreeMap;

public final class PrivateMessage extends FileTransferItem {
	public static final Uri URI;
	private long threadId2;
	
	static {
		URI = MessageTable.CONTENT_URI;
	}
	
	public PrivateMessage(Context context) {
		super(context, 3);
		threadId2 = 0;
	}
	
	public PrivateMessage(Context context, Cursor cursor, ColumnIndex ci) {
		super(context, 3, cursor, ci);
		uri = ContentUris.withAppendedId(URI, messageId);
	}
	
	@Override
	protected long readThreadId(Cursor cursor, ColumnIndex ci) {
		long contactId = 0;
		
		try {
			threadId2 = cursor.getLong(ci.code2);
			contactId = YmsClient.getInstance().getSettingsStore().getAddressKey(threadId2);
		} catch (Exception e) {
			e.getMessage();
		}
		
		return contactId;
	}
	
	/**
	 * Uses the same account scoping as the group version, but with the contact projection and a
	 * map of sent messages passed through to queryInto.
	 */
	public static void loadMessages(Context context, String selection, String sortOrder, ArrayList buddy, TreeMap sentMessages) {
		String arg;
		if (TextUtils.isEmpty(selection)) {
			arg = LoginHelper.getAccountClause();
		} else {
			arg = LoginHelper.getAccountClause() + " AND (" + selection + ")";
		}
		
		queryInto(context, URI, SimInfo.contactProjection(), arg, sortOrder, buddy, sentMessages);
	}
	
	public void setThreadId(long threadId) {
		threadId2 = threadId;
	}
	
	public boolean send(ServerConnection connection) {
		// Packet 3001 carries the local message id, extraText (which getSize stores as target_uid)
		// and the body.
		PacketDecoder packet = new PacketDecoder((short) 3001);
		packet.addTimestamp();
		packet.putField(new IntValue((short) 3001, (int) messageId));
		packet.putField(new StringValue((short) 201, extraText));
		packet.putField(new StringValue((short) 300, body));
		return connection.send(packet);
	}
	
	@Override
	public void refresh() {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			
			values.put("server_msg_id", Integer.valueOf(serverMsgId));
			values.put("type", Integer.valueOf(boxType));
			values.put("read", Integer.valueOf(2));
			values.put("attached_file_id", Integer.valueOf(fileRefId));
			values.put("attached_file_type", Integer.valueOf(previewFlag));
			
			String selection = "_id='" + messageId + "' and " + LoginHelper.getAccountClause();	
			resolver.update(URI, values, selection, null);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	@Override
	public long getSize() {
		// A message with a server id whose row is found keeps its id. Otherwise a row is inserted
		// with thread_id from threadId2 and the new id is returned, or the old id if the insert
		// throws.
		if ((serverMsgId > 0) && queryRowId(URI)) {
			return messageId;
		}
		
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
			values.put("server_msg_id", Integer.valueOf(serverMsgId));
			values.put("thread_id", Long.valueOf(threadId2));
			values.put("target_uid", extraText);
			values.put("body", body);
			values.put("date", Long.valueOf(date));
			values.put("address", address);
			values.put("type", Integer.valueOf(boxType));
			values.put("read", Integer.valueOf(read));
			values.put("attached_file_id", Integer.valueOf(fileRefId));
			values.put("attached_file_type", Integer.valueOf(previewFlag));
			
			Uri inserted = resolver.insert(URI, values);
			messageId = (int) ContentUris.parseId(inserted);
		} catch (Exception e) {
			e.getMessage();
		}
		
		return messageId;
	}
	
	@Override
	public long getTotalSize() {
		return messageId;
	}
}
