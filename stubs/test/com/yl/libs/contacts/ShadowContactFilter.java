/*
 * Stand-in for the native library libcontact.so behind com.yl.libs.contacts.ContactFilter: a
 * Robolectric shadow doing the search, sort, ruler and header work in Java, and skipping the
 * library load. A constraint of digits matches a name by its phone-keypad (T9) digits, from the
 * start of a word or as the initials of consecutive words; one of letters matches the same way by
 * letters. A contact's spell (pinyin), when set, stands for its name in this matching. matchName
 * also matches the constraint anywhere in the name as plain text; matchPhone matches it anywhere in
 * a phone number. Each hit is a MatchResult whose content marks the matched runs between '\uffff'.
 */
package com.yl.libs.contacts;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;

@Implements(ContactFilter.class)
public class ShadowContactFilter {

	static final String RULER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private static final String KEYS = "22233344455566677778889999";
	private static final char MARK = '\uffff';

	@Implementation
	protected static void __staticInitializer__() {
		// No native library to load.
	}

	@Implementation
	protected static ArrayList doFilter(ArrayList<Contact> list, String constraint,
			boolean matchPhone, boolean matchName, int limitNum) {
		ArrayList<MatchResult> results = new ArrayList<MatchResult>();
		if (constraint == null || constraint.length() == 0) {
			return results;
		}
		for (Contact contact : list) {
			if (limitNum > 0 && results.size() >= limitNum) {
				break;
			}
			String name = contact.getName();
			String marked = matchWords(name, contact.hasSpell() ? contact.getSpell() : name, constraint);
			if (marked == null && matchName) {
				marked = markRun(name, fold(name).indexOf(fold(constraint)), constraint.length());
			}
			if (marked != null) {
				results.add(result(contact, marked, false, 0));
				continue;
			}
			if (matchPhone) {
				for (int i = 0; i < contact.getPhoneCount(); i++) {
					String number = contact.getPhone(i);
					String markedNumber = markRun(number, number.indexOf(constraint), constraint.length());
					if (markedNumber != null) {
						results.add(result(contact, markedNumber, true, i));
						break;
					}
				}
			}
		}
		return results;
	}

	@Implementation
	protected static void doSortContacts(ArrayList<Contact> list, int type) {
		Collections.sort(list, Contact.getComparator(type));
	}

	@Implementation
	protected static int[] doGetRulerMap(ArrayList<Contact> list) {
		// For each ruler letter, the position of the first contact under it, or -1.
		int[] map = new int[RULER.length()];
		for (int i = 0; i < map.length; i++) {
			map[i] = -1;
		}
		for (int i = 0; i < list.size(); i++) {
			Contact c = list.get(i);
			int pos = doGetRulerPos(c.hasSpell() ? c.getSpell() : c.getName());
			if (map[pos] < 0) {
				map[pos] = i;
			}
		}
		return map;
	}

	@Implementation
	protected static int doGetRulerPos(String name) {
		return RULER.indexOf(doGetHeader(name));
	}

	@Implementation
	protected static String doGetRuler() {
		return RULER;
	}

	@Implementation
	protected static String doGetHeader(String name) {
		String f = name == null ? "" : fold(name).trim();
		char c = f.length() > 0 ? Character.toUpperCase(f.charAt(0)) : '#';
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private static MatchResult result(Contact contact, String content, boolean phone, int phonePos) {
		MatchResult r = new MatchResult();
		r.mContact = contact;
		r.mMatchContent = content;
		r.mMatchPhone = phone;
		r.mPhonePos = phonePos;
		return r;
	}

	/** Lower case without accents. */
	private static String fold(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** The key a character is typed with: its keypad digit for a letter, else itself. */
	private static char key(char c, boolean digits) {
		if (!digits) {
			return c;
		}
		return c >= 'a' && c <= 'z' ? KEYS.charAt(c - 'a') : c;
	}

	/**
	 * Matches the constraint against the words of the spell: as a prefix of one word, or as the
	 * initials of consecutive words. The marks are put on the name when the spell is the name.
	 */
	private static String matchWords(String name, String spell, String constraint) {
		String s = fold(spell);
		String q = fold(constraint);
		boolean digits = q.matches("[0-9]+");
		ArrayList<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetterOrDigit(s.charAt(i)) && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)))) {
				starts.add(i);
			}
		}
		boolean sameText = s.length() == name.length();
		for (int w = 0; w < starts.size(); w++) {
			int start = starts.get(w);
			// prefix of this word
			int n = 0;
			while (n < q.length() && start + n < s.length() && key(s.charAt(start + n), digits) == q.charAt(n)) {
				n++;
			}
			if (n == q.length()) {
				return sameText ? markRun(name, start, n) : name;
			}
			// initials of this and the following words
			if (w + q.length() <= starts.size()) {
				boolean all = true;
				for (int k = 0; k < q.length() && all; k++) {
					all = key(s.charAt(starts.get(w + k)), digits) == q.charAt(k);
				}
				if (all) {
					if (!sameText) {
						return name;
					}
					StringBuilder sb = new StringBuilder();
					int last = 0;
					for (int k = 0; k < q.length(); k++) {
						int p = starts.get(w + k);
						sb.append(name, last, p).append(MARK).append(name.charAt(p)).append(MARK);
						last = p + 1;
					}
					return sb.append(name.substring(last)).toString();
				}
			}
		}
		return null;
	}

	/** Text with the run at start..start+len marked, or null when start is negative. */
	private static String markRun(String text, int start, int len) {
		if (start < 0) {
			return null;
		}
		return text.substring(0, start) + MARK + text.substring(start, start + len) + MARK + text.substring(start + len);
	}
}
