package com.selmerix.ui.activity;

/** A block of free-text items with no subtypes. */
final class RelationSection extends Section {
	RelationSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}
}
