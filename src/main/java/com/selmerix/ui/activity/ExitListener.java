package com.selmerix.ui.activity;

import com.selmerix.util.BooleanClickListener;

/** "Leave without saving?": yes drops the changes and closes the editor. */
final class ExitListener extends BooleanClickListener {
	private final ContactEditActivity activity;

	ExitListener(ContactEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			activity.modified = false;
			activity.finish();
		}
	}
}
