/*
 * Stand-in for the phone's SMS service (ISms) behind SmsManager.divideMessage, which Robolectric
 * lacks (on SDK 35 divideMessage asks that service for the subscription and throws "Sms is not
 * supported"). A Robolectric shadow that keeps Robolectric's own SmsManager shadow (sent messages
 * are still recorded) and splits the text as the radio does: GSM 7-bit text in parts of 160
 * septets (153 when it takes several parts, extension characters count two), any other text in
 * UCS-2 parts of 70 characters (67 when several), never splitting a surrogate pair.
 */
package com.selmerix.stub;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

@Implements(SmsManager.class)
public class ShadowSmsDivider extends ShadowSmsManager {
	private static final String GSM_BASIC = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
	private static final String GSM_EXTENSION = "\f^{}\\[~]|\u20ac";

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		if (text == null) {
			throw new IllegalArgumentException("text is null");
		}
		boolean gsm = true;
		int septets = 0;
		for (int i = 0; i < text.length(); i++) {
			int cost = cost(text.charAt(i));
			if (cost == 0) {
				gsm = false;
			}
			septets += cost;
		}
		int single = gsm ? 160 : 70;
		int part = gsm ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		if ((gsm ? septets : text.length()) <= single) {
			parts.add(text);
			return parts;
		}
		int start = 0;
		int used = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int size = gsm ? cost(c) : 1;
			boolean pairEnd = !gsm && Character.isHighSurrogate(c);
			if (used + size + (pairEnd ? 1 : 0) > part) {
				parts.add(text.substring(start, i));
				start = i;
				used = 0;
			}
			used += size;
		}
		parts.add(text.substring(start));
		return parts;
	}

	/** Septets a character takes in the GSM 7-bit alphabet, 0 when it has none. */
	private static int cost(char c) {
		if (GSM_BASIC.indexOf(c) >= 0) {
			return 1;
		}
		return GSM_EXTENSION.indexOf(c) >= 0 ? 2 : 0;
	}
}
