/*
 * Dialog click listener that performs no action when a button is pressed.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
