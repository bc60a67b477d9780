/*
 * Ignores every dialog click; the dialog's own button handling still applies.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

	NoOpDialogListener() {}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
