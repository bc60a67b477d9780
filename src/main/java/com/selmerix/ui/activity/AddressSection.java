package com.selmerix.ui.activity;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/** Postal addresses, each item holding street, city and postcode. */
final class AddressSection extends Section {
	AddressSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}

	@Override
	FieldItem createItem(Resources res) {
		FieldItem item = super.createItem(res);
		item.values.add("");
		item.values.add("");
		return item;
	}

	@Override
	int defaultType() {
		return StructuredPostal.TYPE_HOME;
	}

	@Override
	String labelFor(int subtype) {
		return StructuredPostal.getTypeLabel(activity.getResources(), subtype, "").toString();
	}

	@Override
	int[] subtypes() {
		return new int[] { StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER };
	}
}
