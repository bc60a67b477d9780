package com.selmerix.ui.activity;

/** A block of free-text items with no subtypes. */
final class NameSection extends Section {
	NameSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}
}
