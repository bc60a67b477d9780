package com.selmerix.ui.activity;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.selmerix.data.ContactInfo;
import com.selmerix.data.PhoneEntry;

/**
 * The scanned card's import into the contact editor. A card is one "label: value" line each, as
 * the contact's share text has them: the name first, then the numbers, e.g.
 * "Name: Ann Lee\nMobile: 5550001\nHome: 5550002".
 */
final class CaptureActivity {

	static ContactInfo buildContact(Context context, String card) {
		ContactInfo contact = new ContactInfo();
		String[] lines = card.split("\n");
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(": ");
			String label = colon < 0 ? "" : lines[i].substring(0, colon);
			String value = lines[i].substring(colon < 0 ? 0 : colon + 2).trim();
			if (value.length() == 0) {
				continue;
			}
			if (i == 0) {
				contact.addPhoneSorted(new PhoneEntry(value, 17, 0));
				continue;
			}
			// The label names the number's type; one that matches none is a mobile number.
			int type = 2;
			for (int t = Phone.TYPE_HOME; t <= Phone.TYPE_MMS; t++) {
				if (Phone.getTypeLabel(context.getResources(), t, "").toString().equals(label)) {
					type = t;
				}
			}
			PhoneEntry phone = new PhoneEntry(value, 0, type);
			phone.composeDisplayText("", label);
			contact.addPhoneSorted(phone);
		}
		return contact;
	}
}
