/*
 * Does nothing on click; an AlertDialog button using it still closes the dialog as the framework
 * does by default.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class NoopDialogClickListener implements DialogInterface.OnClickListener {
    @Override
	public final void onClick(DialogInterface dialog, int which) {
    	
    }
}
