/*
 * On any dialog button, passes the name, phone and password fields to
 * LoginManager.submitRegistration; which button was pressed is ignored.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;
import android.widget.EditText;

final class RegisterClickListener implements
		DialogInterface.OnClickListener {

			private LoginManager owner;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText passwordEdit;


	RegisterClickListener(
			LoginManager owner,
			EditText nameEdit,
			EditText phoneEdit,
			EditText passwordEdit) {

				this.owner = owner;
				this.nameEdit = nameEdit;
				this.phoneEdit = phoneEdit;
				this.passwordEdit = passwordEdit;

			}

	@Override
	public final void onClick(DialogInterface dialog,
								int which) {
					
		// Text is read at click time, so edits made after construction are included.
		owner.submitRegistration(
			nameEdit.getText().toString(),
			phoneEdit.getText().toString(),
			passwordEdit.getText().toString()
		);
	}
}
