package com.selmerix.ui.activity;

import android.provider.ContactsContract.CommonDataKinds.Email;

/** E-mail addresses; new ones are home addresses. */
final class EmailSection extends Section {
	EmailSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}

	@Override
	int defaultType() {
		return Email.TYPE_HOME;
	}

	@Override
	String labelFor(int subtype) {
		return Email.getTypeLabel(activity.getResources(), subtype, "").toString();
	}

	@Override
	int[] subtypes() {
		return new int[] { Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER, Email.TYPE_MOBILE };
	}
}
