package com.selmerix.data;

import android.content.Context;
import android.database.Cursor;

import com.google.android.mms.MmsException;
import com.selmerix.util.SimInfo;
import com.selmerix.yms.model.GroupMessage;
import com.selmerix.yms.model.PrivateMessage;

/**
 * Builds message objects from rows whose first column carries the transport type.
 */
public final class MessageFactory {

	/**
	 * In every projection column 0 is the transport type that createMessage switches on.
	 */
	public static final String[] SMS_COLUMNS = new String[] {
			"'3' as transport_type",
			"_id",
			"thread_id",
			"address",
			"body",
			"date",
			"read",
			"type",
			"server_msg_id",
			"target_uid",
			"locked",
			"attached_file_id",
			"attached_file_type"
			};

	/**
	 * 群组回话的列
	 */
	public static final String[] GROUP_COLUMNS = new String[] {
			"'4' as transport_type",
			"_id",
			"'group_id' as thread_id",
			"address",
			"body",
			"date",
			"read",
			"type",
			"server_msg_id",
			"target_uid",
			"locked",
			"attached_file_id",
			"attached_file_type"
			};

	public static final String[] MMS_COLUMNS = new String[] {
			"'1' as transport_type",
			"_id",
			"thread_id",
			"address",
			"body",
			"date",
			"read",
			"type",
			"status",
			"locked",
			"NULL as sub",
			"NULL as sub_cs",
			"date as date",
			"read as read",
			"NULL as m_type",
			"NULL as msg_box",
			"NULL as d_rpt",
			"NULL as rr",
			"NULL as err_type",
			"locked as locked",
			SimInfo.modeColumn() + " as mode",
			"NULL as st"
	};

	public static final String[] PUSH_COLUMNS = new String[] {
			"'2' as transport_type",
			"_id",
			"thread_id",
			"NULL as address",
			"NULL as body",
			"date as date",
			"read as read",
			"NULL as type",
			"NULL as status",
			"locked as locked",
			"sub",
			"sub_cs",
			"date",
			"read",
			"m_type",
			"msg_box",
			"d_rpt",
			"rr",
			"NULL as err_type",
			"locked",
			SimInfo.modeColumn() + " as mode",
			"st" };

	private static ColumnIndex columnIndexes = ColumnIndex.forTransport(1);

	private static ColumnIndex ymsColumnIndexes = ColumnIndex.forTransport(3);

	/**
	 * Returns null when the cursor is null, closed or not on a row, and also for an unknown
	 * transport type.
	 */
	public static BaseMessage createMessage(Context context, Cursor cursor,
			boolean ignoreInvalid) {
		BaseMessage message = null;
		boolean validCursor = cursor != null && !cursor.isClosed()
				&& !cursor.isBeforeFirst() && !cursor.isAfterLast();
		if (!validCursor) {
			return null;
		}

		int transportType = cursor.getInt(0);
		ColumnIndex columnIndex = transportType >= 3 ? ymsColumnIndexes : columnIndexes;
		try {
			switch (transportType) {
			case 1:
				message = new SmsMessage(context, cursor, columnIndex);
				break;

			case 2:
				message = new MmsMessage(context, cursor, columnIndex);
				break;

			case 3:
				message = new PrivateMessage(context, cursor, columnIndex);
				break;
			case 4:
				message = new GroupMessage(context, cursor, columnIndex);
				break;
			default:
				throw new MmsException("Unknown type of the message: "
						+ transportType);
			}
		} catch (MmsException ex) {
			ex.getMessage();
		}

		return message;
	}
}
