package com.selmerix.ui.activity;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/** Phone numbers; new numbers are mobile. */
final class PhoneSection extends Section {
	PhoneSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}

	@Override
	int defaultType() {
		return Phone.TYPE_MOBILE;
	}

	@Override
	String labelFor(int subtype) {
		return Phone.getTypeLabel(activity.getResources(), subtype, "").toString();
	}

	@Override
	int[] subtypes() {
		return new int[] { Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_OTHER };
	}
}
