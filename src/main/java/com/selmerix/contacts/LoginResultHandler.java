/*
 * Reacts to a login response. Status 0 marks the account verified, clears the code and shows a
 * success dialog. Any other status counts an attempt in loginState and retries through handler
 * message 0 after 10 seconds, until four attempts; then it shows an error for the two known codes.
 */
package com.selmerix.contacts;

import android.os.Message;

import com.selmerix.R;
import com.selmerix.request.ResponseCallback;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;

final class LoginResultHandler implements ResponseCallback {

	final LoginManager owner;


	LoginResultHandler(LoginManager loginMgr) {
		this.owner = loginMgr;
	}


	@Override
	public final void onResponse(
				int statusCode,
				Iks responseDoc,
				int failCount) {

		switch (statusCode)
		{
		case 0:
			owner.dismissWaitDialog();
			owner.setVerified(true);
			owner.setVerifyCode(null);

			CommonUtils.showConfirmDialog(
					owner.context,
					R.string.login_success,
					new LoginConfirmListener(this));
        	
			break;

		default:			
			// Pre-increment: if loginState starts at 0, failures 1 to 3 schedule retries and the
			// fourth stops. Codes other than 20005 and 20000 then end without a dialog.
			if (++owner.loginState >= 4)
			{
				owner.dismissWaitDialog();

				if (statusCode == 20005)
					CommonUtils.showMessageDialog(
							owner.context,
							R.string.login_set_pass_failed_title,
							R.string.login_set_pass_failed);

				else if (statusCode == 20000)
					owner.showVerifyFailure(
							R.string.warning_verify_timeout);
			}
			else
			{
				final Message msg = owner.handler.obtainMessage(0);
				owner.handler.sendMessageDelayed(msg, 10000L);
			}

			break;
		}
	}
}
