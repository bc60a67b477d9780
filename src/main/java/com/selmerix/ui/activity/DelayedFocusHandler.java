package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Gives the focus back to the remembered edit box once the rebuilt list is laid out. */
final class DelayedFocusHandler extends Handler {
	private final ContactEditActivity activity;

	DelayedFocusHandler(ContactEditActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.focusedEdit != null) {
			activity.focusedEdit.requestFocus();
		}
		ContactEditActivity.clearFocusedEdit(activity);
		ContactEditActivity.resetFocusedType(activity);
		activity.focusedSection = null;
	}
}
