package com.selmerix.ui.activity;

import android.content.DialogInterface;

/** Closes the dialog. */
final class DismissListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
