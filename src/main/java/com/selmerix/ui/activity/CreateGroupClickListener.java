package com.selmerix.ui.activity;

import android.content.DialogInterface;

/** The only item of the no-groups dialog: asks for a new group's name. */
final class CreateGroupClickListener implements DialogInterface.OnClickListener {
	private final ContactEditActivity activity;

	CreateGroupClickListener(ContactEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.showNewGroupDialog();
	}
}
