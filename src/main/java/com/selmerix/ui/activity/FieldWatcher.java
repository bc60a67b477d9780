package com.selmerix.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an edit box's text in the editor's data as it is typed: in slot index of an item, or,
 * with no item, under key in the activity's extra fields (the name parts data2 and data3).
 */
final class FieldWatcher implements TextWatcher {
	private final ContactEditActivity activity;
	private final FieldItem item;
	private final int index;
	private final String key;

	FieldWatcher(ContactEditActivity activity, FieldItem item, int index, String key) {
		this.activity = activity;
		this.item = item;
		this.index = index;
		this.key = key;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if (item != null) {
			item.values.set(index, s.toString());
		} else {
			activity.extraFields.put(key, s.toString());
		}
		activity.modified = true;
	}
}
