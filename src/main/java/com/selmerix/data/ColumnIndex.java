package com.selmerix.data;

/**
 * Each default equals the number in its field name, e.g. code21 is 21. There is no code20. Fields
 * are public and can be changed per instance.
 */
public final class ColumnIndex {
	public int code1 = 1;
	public int code2 = 2;
	public int code3 = 3;
	public int code4 = 4;
	public int code5 = 5;
	public int code6 = 6;
	public int code7 = 7;
	public int code8 = 8;
	public int code9 = 9;
	public int code10 = 10;
	public int code11 = 11;
	public int code12 = 12;
	public int code13 = 13;
	public int code14 = 14;
	public int code15 = 15;
	public int code16 = 16;
	public int code17 = 17;
	public int code18 = 18;
	public int code19 = 19;
	public int code21 = 21;

	public int altCode3 = 3;
	public int altCode4 = 4;
	public int altCode5 = 5;
	public int altCode6 = 6;
	public int altCode7 = 7;
	public int altCode8 = 8;
	public int altCode9 = 9;
	public int altCode10 = 10;
	public int altCode11 = 11;
	public int altCode12 = 12;

	// Named positions in MessageFactory's projections. SMS and MMS rows (MMS_COLUMNS,
	// PUSH_COLUMNS) and YMS rows (SMS_COLUMNS, GROUP_COLUMNS) agree up to type; from there the
	// YMS rows carry server_msg_id, target_uid, locked, attached_file_id, attached_file_type.
	public int id = 1;
	public int threadId = 2;
	public int threadIdIndex = 2;
	public int address = 3;
	public int body = 4;
	public int date = 5;
	public int read = 6;
	public int type = 7;
	public int boxType = 7;
	public int status = 8;
	public int locked = 9;
	public int serverMsgId = 8;
	public int extraText = 9;
	public int fileRefId = 11;
	public int previewFlag = 12;

	/** Indexes for rows of the given transport: 1 sms, 2 mms, 3 yms private, 4 yms group. */
	public static ColumnIndex forTransport(int transport) {
		ColumnIndex index = new ColumnIndex();
		if (transport >= 3) {
			index.locked = 10;
		}
		return index;
	}
}
