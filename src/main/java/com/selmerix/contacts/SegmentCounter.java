/*
 * Estimates how many SMS parts a text needs and how many characters they hold, allowing 160
 * single-byte or 70 other characters in one part and 153 or 67 per part once split.
 */
package com.selmerix.contacts;

import java.io.UnsupportedEncodingException;

public final class SegmentCounter {
	private int segmentCount;
	private int capacity;

	public SegmentCounter() {
		super();
	}

	public SegmentCounter(String text) {
		super();
		segmentCount = 0;
		capacity = 0;
		int length = text.length();
		final boolean singleByte = isSingleByteText(text);
		int size = singleByte ? 160 : 70;
		if (length > size) {
			size -= singleByte ? 7 : 3;
		}
		// 200 single-byte characters give size 153, 2 parts, capacity 306; empty text gives 1 part
		// and capacity 160.
		segmentCount = length / size + (length % size > 0 ? 1 : 0);
		if (segmentCount == 0) {
			segmentCount = 1;
		}
		capacity = size * segmentCount;
	}

	private static boolean isSingleByteText(String text) {
		String converted = null;
		try {
			converted = new String(text.getBytes("GBK"), "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
		}
		return text.length() == converted.length();
	}

	public final int getSegmentCount() {
		return segmentCount;
	}

	public final int getCapacity() {
		return capacity;
	}
}
