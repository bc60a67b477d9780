/*
 * When the new group dialog is confirmed, reads the text typed into its EditTextView and creates a
 * group with that name; a cancel does nothing.
 */
package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;
import com.selmerix.view.EditTextView;

final class GroupCreateCallback extends BooleanClickListener {
	private GroupListActivity activity;

	GroupCreateCallback(GroupListActivity activity) {
		super();
		this.activity=activity;
	}

	@Override
	public final void onConfirm(boolean confirm) {
		if (confirm) {
			// value has to hold the dialog's EditTextView, or this cast fails.
			String name = ((EditTextView) value).getInputText();
			GroupListActivity.createGroup(activity, name);
		}
	}
}
