/*
 * Stand-in for the native contact search and sort of libWordUtil.so behind
 * com.selmerix.util.ContactFilter: a Robolectric shadow doing the work in Java. A prefix of digits
 * matches names by their phone-keypad (T9) digits and phone numbers by their digits; a prefix of
 * letters matches names. A name matches when the prefix runs from the start of one of its words,
 * or spells the initials of consecutive words. Each hit is a com.selmerix.data.MatchResult whose
 * content marks matched runs between '\uffff' characters. Contacts and results are reached by
 * reflection.
 */
package com.selmerix.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@Implements(className = "com.selmerix.util.ContactFilter")
public class ShadowContactFilter {

	static final String RULER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private static final String KEYS = "22233344455566677778889999";
	private static final char MARK = '\uffff';

	@Implementation
	protected static ArrayList doFilter(ArrayList inputList, String prefix,
			boolean includeEmpty, boolean firstFilter) {
		ArrayList results = new ArrayList();
		boolean digits = prefix.length() > 0 && prefix.matches("[0-9*#+]+");
		for (Object item : inputList) {
			Object contact = contactOf(item);
			int phoneCount = (Integer) call(contact, "getPhoneCount");
			if (phoneCount == 0 && !includeEmpty)
				continue;
			String name = name(contact);
			String marked = matchName(name, prefix, digits);
			if (marked != null) {
				results.add(newResult(contact, false, marked, phoneCount > 0 ? defaultPhonePos(contact) : -1));
				continue;
			}
			if (!digits)
				continue;
			for (int i = 0; i < phoneCount; i++) {
				String number = (String) ReflectionHelpers.callInstanceMethod(contact, "getPhone",
						ClassParameter.from(int.class, i));
				String markedNumber = markNumber(number, prefix);
				if (markedNumber != null) {
					String content = name.length() == 0 || name.equals(number)
							? markedNumber : name + " " + markedNumber;
					results.add(newResult(contact, true, content, i));
					break;
				}
			}
		}
		return results;
	}

	@Implementation
	protected static void doSortContacts(ArrayList sortList, int type) {
		Collections.sort(sortList, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				String na = name(contactOf(a));
				String nb = name(contactOf(b));
				int ra = RULER.indexOf(header(na));
				int rb = RULER.indexOf(header(nb));
				return ra != rb ? ra - rb : fold(na).compareTo(fold(nb));
			}
		});
	}

	@Implementation
	protected static String doGetRuler() {
		return RULER;
	}

	@Implementation
	protected static String doGetHeader(String displayName) {
		return header(displayName);
	}

	/** For each ruler letter, the position of the first contact filed at or after it. */
	@Implementation
	protected static int[] doGetRulerMap(ArrayList contactList) {
		int[] map = new int[RULER.length()];
		int pos = 0;
		for (int letter = 0; letter < map.length; letter++) {
			while (pos < contactList.size()
					&& RULER.indexOf(header(name(contactOf(contactList.get(pos))))) < letter)
				pos++;
			map[letter] = Math.max(0, Math.min(pos, contactList.size() - 1));
		}
		return map;
	}

	private static String header(String name) {
		String folded = fold(name == null ? "" : name.trim());
		if (folded.length() > 0) {
			char c = Character.toUpperCase(folded.charAt(0));
			if (c >= 'A' && c <= 'Z')
				return String.valueOf(c);
		}
		return "#";
	}

	/** Lower case without accents, so that "É" files under "e". */
	private static String fold(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	private static char key(char c, boolean digits) {
		if (!digits)
			return c;
		if (c >= 'a' && c <= 'z')
			return KEYS.charAt(c - 'a');
		return c;
	}

	/**
	 * Returns the name with the matched characters marked, or null. Tries a run from the start of
	 * each word, then the initials of consecutive words.
	 */
	private static String matchName(String name, String prefix, boolean digits) {
		if (prefix.length() == 0)
			return name;
		String folded = fold(name);
		if (folded.length() != name.length())
			folded = name.toLowerCase();
		ArrayList<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i < folded.length(); i++) {
			if (Character.isLetterOrDigit(folded.charAt(i))
					&& (i == 0 || !Character.isLetterOrDigit(folded.charAt(i - 1))))
				starts.add(i);
		}
		boolean[] hit = new boolean[name.length()];
		for (int s : starts) {
			int p = 0;
			int i = s;
			while (i < folded.length() && p < prefix.length()) {
				char c = folded.charAt(i);
				if (c == ' ') {
					i++;
					continue;
				}
				if (key(c, digits) != prefix.charAt(p))
					break;
				i++;
				p++;
			}
			if (p == prefix.length()) {
				for (int j = s; j < i; j++)
					hit[j] = folded.charAt(j) != ' ';
				return mark(name, hit);
			}
		}
		for (int w = 0; w + prefix.length() <= starts.size(); w++) {
			int p = 0;
			while (p < prefix.length()
					&& key(folded.charAt(starts.get(w + p)), digits) == prefix.charAt(p))
				p++;
			if (p == prefix.length()) {
				for (int j = 0; j < p; j++)
					hit[starts.get(w + j)] = true;
				return mark(name, hit);
			}
		}
		return null;
	}

	/** Marks the first run of the number's digits that equals the prefix, or gives null. */
	private static String markNumber(String number, String prefix) {
		if (number == null)
			return null;
		StringBuilder digits = new StringBuilder();
		ArrayList<Integer> at = new ArrayList<Integer>();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || c == '*' || c == '#' || c == '+') {
				digits.append(c);
				at.add(i);
			}
		}
		int found = digits.indexOf(prefix);
		if (found < 0)
			return null;
		boolean[] hit = new boolean[number.length()];
		for (int j = found; j < found + prefix.length(); j++)
			hit[at.get(j)] = true;
		return mark(number, hit);
	}

	private static String mark(String text, boolean[] hit) {
		StringBuilder sb = new StringBuilder();
		boolean in = false;
		for (int i = 0; i < text.length(); i++) {
			if (hit[i] != in) {
				sb.append(MARK);
				in = hit[i];
			}
			sb.append(text.charAt(i));
		}
		if (in)
			sb.append(MARK);
		return sb.toString();
	}

	private static Object contactOf(Object item) {
		if (item.getClass().getName().equals("com.selmerix.data.MatchResult"))
			return ReflectionHelpers.getField(item, "mContact");
		return item;
	}

	private static String name(Object contact) {
		String name = (String) call(contact, "getName");
		return name == null ? "" : name;
	}

	private static int defaultPhonePos(Object contact) {
		ArrayList phones = (ArrayList) call(contact, "getPhones");
		String def = (String) call(contact, "getDefaultPhone");
		for (int i = 0; i < phones.size(); i++) {
			String number = (String) ReflectionHelpers.callInstanceMethod(contact, "getPhone",
					ClassParameter.from(int.class, i));
			if (def.length() > 0 && def.equals(number))
				return i;
		}
		return 0;
	}

	private static Object call(Object target, String method) {
		return ReflectionHelpers.callInstanceMethod(target, method);
	}

	private static Object newResult(Object contact, boolean matchPhone, String content, int phonePos) {
		Object result = ReflectionHelpers.callConstructor(
				ReflectionHelpers.loadClass(contact.getClass().getClassLoader(),
						"com.selmerix.data.MatchResult"));
		ReflectionHelpers.setField(result, "mContact", contact);
		ReflectionHelpers.setField(result, "mMatchPhone", matchPhone);
		ReflectionHelpers.setField(result, "mMatchContent", content);
		ReflectionHelpers.setField(result, "mPhonePos", phonePos);
		return result;
	}
}
