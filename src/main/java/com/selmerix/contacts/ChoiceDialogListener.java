/*
 * Handles a two-item dialog for LoginManager: item 0 starts verification, item 1 shows
 * registration info, and any other index does nothing.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;

final class ChoiceDialogListener implements
		DialogInterface.OnClickListener {

	private LoginManager owner;


	ChoiceDialogListener(LoginManager owner) {
		this.owner = owner;
	}


	@Override
	public final void onClick(DialogInterface dialog,
								int which) {
		switch (which)
		{
		case 0:
			owner.verifyOnStart();
			break;

		case 1:
			owner.showRegisterInfo();
			break;
		}
	}
}
