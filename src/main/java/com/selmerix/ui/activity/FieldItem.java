package com.selmerix.ui.activity;

import com.selmerix.data.PhoneEntry;

import java.util.ArrayList;

/**
 * One editable entry of a section: its subtype, the label shown for it, its text values (one, or
 * one per part for addresses and organizations) and the stored entry it was loaded from, if any.
 */
final class FieldItem {
	int type;
	String label;
	final ArrayList values = new ArrayList();
	final PhoneEntry field;

	FieldItem(int type, String label, String value, PhoneEntry field) {
		this.type = type;
		this.label = label;
		this.values.add(value == null ? "" : value);
		this.field = field;
	}
}
