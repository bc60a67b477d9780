/*
 * Handles message 0 for LoginManager. When a progress dialog exists, it updates the dialog text
 * from the string payload, then always re-runs the registration check.
 */
package com.selmerix.contacts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class DialogMessageHandler extends Handler {

	private LoginManager owner;


	DialogMessageHandler(LoginManager owner) {
		this.owner = owner;
	}


	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what)
		{
		case 0:
			if (owner.progressDialog != null)
			{
				final String messageId = (String) msg.obj;
				// A null or empty payload leaves the current dialog text as it is.
				if (!TextUtils.isEmpty(messageId))
					owner.progressDialog.setMessage(messageId);
			}

			owner.checkRegistration();
			break;
		}
	}
}
