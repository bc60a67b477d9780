package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;

/**
 * A confirmed operation on the contact list that reports its progress through a ProgressListener:
 * the list whose progress dialog and handler show it, and the text format of one update.
 */
abstract class ProgressHost extends BooleanClickListener {
	final ContactListActivity activity;
	final String messageFormat;

	ProgressHost(ContactListActivity activity, Object value, String messageFormat) {
		super(value);
		this.activity = activity;
		this.messageFormat = messageFormat;
	}
}
