/*
 * Stores a group chat message in the group message table and sends it to the server, building on
 * FileTransferItem with kind 4. On load, the base's thread id slot carries the group id, which is
 * moved into groupId. getSize inserts the local row when needed, and refresh later writes back the
 * server id, box type and attachment fields.
 */
package com.selmerix.yms.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selmerix.R;
import com.selmerix.data.ColumnIndex;
import com.selmerix.util.SimInfo;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.provider.GroupMessageTable;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;

public final class GroupMessage extends FileTransferItem {
	private static Uri URI;
	private long groupId;
	
	static {
		URI = GroupMessageTable.CONTENT_URI;
	}
	
	public GroupMessage(Context context, long tid) {
		super(context, 4);
		groupId = 0;
		groupId = tid;
	}
	
	public GroupMessage(Context context, Cursor cursor, ColumnIndex ci) {
		super(context, 4, cursor, ci);
		// The base read the group id into threadId; it moves to groupId and threadId is reset to
		// 0.
		uri = ContentUris.withAppendedId(URI, messageId);
		groupId = threadId;
		threadId = 0;
		// The sender is named from the address, as the base's thread lookup names no group member.
		resolveContact();
	}
	
	/**
	 * The account clause is always applied, and a non-empty selection is ANDed inside parentheses
	 * so its own ORs stay contained.
	 */
	public static void loadMessages(Context context, String selection, String sortOrder, ArrayList groupMessages) {
		String arg;
		if (TextUtils.isEmpty(selection)) {
			arg = LoginHelper.getAccountClause();
		} else {
			arg = LoginHelper.getAccountClause() + " AND (" + selection + ")";
		}
		
		queryInto(context, URI, SimInfo.phoneProjection(), arg, sortOrder, groupMessages, null);
	}
	
	/**
	 * Packet 5015 carries the group id, the local message id and the body, with both ids narrowed
	 * to int.
	 */
	public boolean send(ServerConnection connection) {
		PacketDecoder packet = new PacketDecoder((short) 5015);
		packet.addTimestamp();
		packet.putField(new IntValue((short) 5001, (int) groupId));
		packet.putField(new IntValue((short) 3001, (int) messageId));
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
			// read is set to 2 here whatever the in-memory value is.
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
		// Inserts a row when there is no server id yet or the row lookup fails, and returns the
		// new row id. If the insert throws, it returns the previous messageId. When the row is
		// found, it returns 0.
		if ((serverMsgId <= 0) || !queryRowId(URI)) {
			try {
				ContentResolver resolver = context.getContentResolver();
				ContentValues values = new ContentValues();
				
				values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
				values.put("server_msg_id", Integer.valueOf(serverMsgId));
				values.put("group_id", Long.valueOf(groupId));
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
		} else {
			return 0;
		}
	}
	
	@Override
	public long getTotalSize() {
		// Returns the row id offset by 10000000, whereas PrivateMessage returns its row id as is.
		return messageId + 10000000L;
	}
	
	public long getGroupId() {
		return groupId;
	}
	
	@Override
	public String getDisplayName() {
		// Box types 2, 4 and 6 show the localized "me" label; other types use the base's sender
		// name.
		if ((boxType == 2) 
				|| (boxType == 4) 
				|| (boxType == 6)) {
			return context.getString(R.string.me);
		} else {
			return super.getDisplayName();
		}
	}
}
