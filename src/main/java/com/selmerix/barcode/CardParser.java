package com.selmerix.barcode;

import java.io.UnsupportedEncodingException;

/**
 * Reads the text of a scanned contact card. The code's payload is a type byte, a space, then the
 * card's text in the given charset, as the contact detail's QR code writes it.
 */
public final class CardParser {

	public static String parse(byte[] data, String charset) {
		int start = data.length >= 2 && data[1] == ' ' ? 2 : 0;
		try {
			return new String(data, start, data.length - start, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(data, start, data.length - start);
		}
	}
}
