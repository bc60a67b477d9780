/*
 * Stand-in for the native vCard reader of libWordUtil.so behind com.selmerix.vcard.VCardParser:
 * a Robolectric shadow that parses vCard 2.1/3.0 text in Java. getCount counts the
 * BEGIN:VCARD blocks; the parser fills a VCardContact from the first block (FN, N, TEL, EMAIL,
 * URL, ADR, ORG, TITLE, NOTE), unfolding continuation lines and decoding QUOTED-PRINTABLE values.
 */
package com.selmerix.vcard;

import com.selmerix.contact.VCardContact;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@Implements(VCardParser.class)
public class ShadowVCardParser {

	@Implementation
	protected int getCount(String vcardStr) {
		int n = 0;
		for (String line : lines(vcardStr)) {
			if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
				n++;
			}
		}
		return n;
	}

	@Implementation
	protected void doParser$64ea17f8(VCardContact contact, String vcardStr) {
		boolean in = false;
		for (String line : lines(vcardStr)) {
			if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
				in = true;
				continue;
			}
			if (line.trim().equalsIgnoreCase("END:VCARD")) {
				if (in) {
					return;
				}
				continue;
			}
			int colon = line.indexOf(':');
			if (!in || colon <= 0) {
				continue;
			}
			String[] params = line.substring(0, colon).split(";");
			String key = params[0].toUpperCase();
			int dot = key.indexOf('.');
			if (dot >= 0) {
				key = key.substring(dot + 1);
			}
			String value = line.substring(colon + 1);
			String type = "";
			for (int i = 1; i < params.length; i++) {
				String p = params[i].toUpperCase();
				if (p.equals("ENCODING=QUOTED-PRINTABLE") || p.equals("QUOTED-PRINTABLE")) {
					value = decodeQuotedPrintable(value);
				} else if (p.startsWith("TYPE=")) {
					type = type.length() == 0 ? p.substring(5) : type + "," + p.substring(5);
				} else if (!p.startsWith("CHARSET=") && !p.startsWith("ENCODING=") && !p.startsWith("VALUE=")) {
					type = type.length() == 0 ? p : type + "," + p;
				}
			}
			if (key.equals("FN")) {
				contact.name = unescape(value);
			} else if (key.equals("N")) {
				String[] parts = value.split(";", -1);
				contact.familyName = unescape(parts[0]);
				contact.givenName = parts.length > 1 ? unescape(parts[1]) : "";
				if (contact.name == null) {
					contact.name = (contact.givenName + " " + contact.familyName).trim();
				}
			} else if (key.equals("TEL")) {
				contact.phones.add(new String[] { type, value.trim() });
			} else if (key.equals("EMAIL")) {
				contact.emails.add(new String[] { type, value.trim() });
			} else if (key.equals("URL")) {
				contact.urls.add(new String[] { type, unescape(value) });
			} else if (key.equals("ADR")) {
				contact.addresses.add(new String[] { type, unescape(value.replace(';', ' ')).trim().replaceAll(" +", " ") });
			} else if (key.equals("ORG")) {
				contact.company = unescape(value.split(";", -1)[0]);
			} else if (key.equals("TITLE")) {
				contact.title = unescape(value);
			} else if (key.equals("NOTE")) {
				contact.note = unescape(value);
			}
		}
	}

	/** Splits into logical lines: a line starting with a space or tab continues the one before. */
	private static ArrayList<String> lines(String text) {
		ArrayList<String> out = new ArrayList<String>();
		if (text == null) {
			return out;
		}
		for (String raw : text.split("\r\n|\n|\r")) {
			if ((raw.startsWith(" ") || raw.startsWith("\t")) && !out.isEmpty()) {
				out.set(out.size() - 1, out.get(out.size() - 1) + raw.substring(1));
			} else if (raw.length() > 0 && !out.isEmpty() && out.get(out.size() - 1).endsWith("=")
					&& out.get(out.size() - 1).toUpperCase().contains("QUOTED-PRINTABLE")) {
				String prev = out.get(out.size() - 1);
				out.set(out.size() - 1, prev.substring(0, prev.length() - 1) + raw);
			} else {
				out.add(raw);
			}
		}
		return out;
	}

	private static String decodeQuotedPrintable(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '=' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String unescape(String s) {
		return s.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
	}
}
