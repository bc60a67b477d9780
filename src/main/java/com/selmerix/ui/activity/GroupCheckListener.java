package com.selmerix.ui.activity;

import android.content.DialogInterface;

/** Keeps the ticks of a multi-choice group dialog in the caller's array. */
final class GroupCheckListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] checked;

	GroupCheckListener(boolean[] checked) {
		this.checked = checked;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checked[which] = isChecked;
	}
}
