package com.selmerix.ui.activity;

import android.content.res.Resources;

import java.util.ArrayList;

/**
 * One block of the contact editor: the items of one field kind, under the store's type code (0
 * phone, 1 e-mail, 3 address, 12 organization, 13 event, 15 website, 16 note, 20 groups, 21
 * ringtone ...). The plain class holds one free-text value per item and no subtypes.
 */
class Section {
	final ContactEditActivity activity;
	final String title;
	final int type;
	final ArrayList items = new ArrayList();

	Section(ContactEditActivity activity, String title, int type) {
		this.activity = activity;
		this.title = title;
		this.type = type;
	}

	final void addItem(FieldItem item) {
		items.add(item);
	}

	/** A new empty item of the section's default subtype. */
	FieldItem createItem(Resources res) {
		return new FieldItem(defaultType(), labelFor(defaultType()), "", null);
	}

	int defaultType() {
		return 0;
	}

	/** The label shown for a subtype; "" where the kind has no subtypes. */
	String labelFor(int subtype) {
		return "";
	}

	/** The subtypes the type chooser offers; empty where the kind has none. */
	int[] subtypes() {
		return new int[0];
	}
}
