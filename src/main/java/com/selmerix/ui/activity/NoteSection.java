package com.selmerix.ui.activity;

/** A block of free-text items with no subtypes. */
final class NoteSection extends Section {
	NoteSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}
}
