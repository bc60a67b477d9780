package com.selmerix.ui.activity;

import android.content.res.Resources;

/** The organization: one item holding the company and the department. */
final class OrganizationSection extends Section {
	OrganizationSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}

	@Override
	FieldItem createItem(Resources res) {
		FieldItem item = super.createItem(res);
		item.values.add("");
		return item;
	}
}
