/*
 * Stand-in for the native home-location lookup of libWordUtil.so behind
 * com.selmerix.util.HomeLocation: a Robolectric shadow that reads the plain data file the app
 * ships as R.raw.location (UTF-8 lines "prefix<TAB>place", '#' starts a comment line) and gives
 * the place of the longest prefix of the number, or null.
 */
package com.selmerix.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(HomeLocation.class)
public class ShadowHomeLocation {

	@Implementation
	protected static String doFindLocation(String number, byte[] data) {
		String digits = normalize(number);
		String best = null;
		int bestLength = 0;
		for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			int tab = line.indexOf('\t');
			if (tab <= 0)
				continue;
			String prefix = line.substring(0, tab).trim();
			if (prefix.length() > bestLength && digits.startsWith(prefix)) {
				best = line.substring(tab + 1).trim();
				bestLength = prefix.length();
			}
		}
		return best;
	}

	/** Keeps the digits and drops the country code 86 written as +86 or 0086. */
	private static String normalize(String number) {
		String digits = number.replaceAll("[^0-9+]", "");
		if (digits.startsWith("+86"))
			digits = digits.substring(3);
		else if (digits.startsWith("0086"))
			digits = digits.substring(4);
		return digits.replace("+", "");
	}
}
