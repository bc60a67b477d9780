/*
 * Handles a three-item dialog for LoginManager: item 0 starts verification, item 1 shows password
 * reset and item 2 shows registration info. Other indexes are ignored.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;

final class ThreeChoiceDialogListener implements
		DialogInterface.OnClickListener {

	private LoginManager owner;


	ThreeChoiceDialogListener(LoginManager owner) {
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
			owner.showResetPassword();
			break;

		case 2:
			owner.showRegisterInfo();
			break;
		}
	}
}
