/*
 * Reads little-endian values from a byte array with a moving position: shorts, ints, longs, bytes,
 * length-prefixed blobs and strings, as PduHeader and PacketDecoder use when parsing packets. Each
 * read advances the position by its own width, so calls must follow the field layout exactly. A
 * separate static helper looks up an MMS sender address in the platform telephony provider.
 */
package com.selmerix.yms.packet;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.selmerix.R;

import java.io.UnsupportedEncodingException;

public final class PduReader {

	private byte[] data;
	private int pos;

	private PduReader() {
	}

	public PduReader(byte[] blob) {
		data = new byte[0];
		pos = 0;
		// A null array becomes an empty one, so hasRemaining is false at once.
		if (blob != null) {
			data = blob;
		}
	}

	private byte[] readRaw(int len) {
		// Rejects negative or overlong lengths, such as a corrupt length prefix gives, before
		// anything is copied or the position moves.
		if (len < 0 || len > data.length - pos) {
			throw new IndexOutOfBoundsException("invalid length: " + len);
		}
		byte[] raw = new byte[len];
		try {
			System.arraycopy(data, pos, raw, 0, len);
		} catch (Exception e) {
			e.getMessage();
		}
		pos += len;
		return raw;
	}

	public final int getSize() {
		return data.length;
	}

	public final boolean hasRemaining() {
		return pos < data.length;
	}

	public final byte[] readBlob() {
		int len = readInt();
		return readRaw(len);
	}

	/**
	 * Fixed-width reads do no range check of their own; reading past the end throws
	 * ArrayIndexOutOfBoundsException from the array access.
	 */
	public final byte readByte() {
		int i = pos++;
		return data[i];
	}

	public final int readInt() {
		// The byte at pos is the lowest: bytes 10 27 00 00 in hex give 0x2710, which is 10000.
		int val = ((data[pos + 3] << 24) & 0xff000000)
				+ ((data[pos + 2] << 16) & 0x00ff0000)
				+ ((data[pos + 1] << 8) & 0x0000ff00)
				+ (data[pos] & 0x000000ff);
		pos += 4;
		return val;
	}

	public final short readShort() {
		// Bytes 01 02 give 0x0201, which is 513; the cast keeps the sign of the high byte.
		short val = (short) ((data[pos + 1] << 8 & 0xff00) + (data[pos] & 0xff));
		pos += 2;
		return val;
	}

	public final String readString() {
		String str = "";
		int recordCount = readInt();
		// The length prefix counts a trailing terminator byte: a prefix of 6 reads 5 text bytes
		// and then skips one, while a prefix of 0 asks for -1 bytes and throws.
		byte[] raw = readRaw(recordCount - 1);
		pos++;
		try {
			str = new String(raw, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public final long readLong() {
		long val = 0;
		for (int i = 0; i < 8; i++) {
			// Each byte is masked into its own 8-bit slot, so sign extension of the signed byte
			// does not reach the higher slots.
			val += ((long) data[pos + i]) << (i << 3) & 0xffL << (i << 3);
		}
		pos += 8;
		return val;
	}

	/**
	 * 从telephony mms provider中读取发件人地址
	 */
	public static String getMmsSenderAddress(Context context, Uri msgUri) {
		String msgId = msgUri.getLastPathSegment();
		Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
		builder.appendPath(msgId).appendPath("addr");
		// Only address rows of type 137 are read, and only the first of them.
		Cursor cursor = context.getContentResolver().query(
				builder.build(),
				new String[] { "address", "charset" },
				"type=137", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String from = cursor.getString(0);
					if (!TextUtils.isEmpty(from)) {
						// The address is turned back into bytes and decoded with the charset
						// stored in the row.
						byte[] bytes = PduPersister.getBytes(from);
						int charset = cursor.getInt(1);
						return new EncodedStringValue(charset, bytes)
								.getString();
					}
				}
			} finally {
				cursor.close();
			}
		}
		// Reached when there is no cursor, no row or an empty address.
		return context.getString(R.string.hidden_sender_address);
	}
}
