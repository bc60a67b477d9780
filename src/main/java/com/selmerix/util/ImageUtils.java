package com.selmerix.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Photo bytes as text for the sync protocol (Base64, one line) and back.
 */
public final class ImageUtils {

	public static String bytesToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] stringToBytes(String text) throws IOException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException ex) {
			throw new IOException("bad photo text", ex);
		}
	}
}
