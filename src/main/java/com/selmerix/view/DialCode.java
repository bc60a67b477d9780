/*
 * Handles special dial strings after separators are stripped. The device-id code shows the IMEI or
 * MEID in a dialog chosen by phone type, and any *#*#...#*#* string is sent as a secret-code
 * broadcast. The instance fields only hold a code, a URI and a kind.
 */
package com.selmerix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

public final class DialCode {
	public String code;
	public Uri uri;
	public int kind;

	private DialCode() {
	}

	public DialCode(String code, Uri uri, int kind) {
		this.code = code;
		this.uri = uri;
		this.kind = kind;
	}

	private static void showInfoDialog(Context context, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null).setCancelable(false)
				.show();
	}

	public static boolean handleDialCode(Context context, String code) {
		// stripSeparators removes formatting characters, so a formatted entry still matches the
		// exact strings below.
		code = PhoneNumberUtils.stripSeparators(code);
		boolean handled = false;
		if (code.equals("*#06#")) {
			int phoneType = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getPhoneType();
			handled = true;
			if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
				showInfoDialog(
						context,
						"IMEI",
						((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId());
			} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				showInfoDialog(
						context,
						"MEID",
						((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId());
			} else {
				// On phone types other than GSM or CDMA the code stays unhandled, and because it
				// lacks the secret-code wrapping the method returns false.
				handled = false;
			}
		}
		if (!handled) {
			int len = code.length();
			// *#*#<code>#*#* is broadcast as a secret code intent
			if (len > 8 && code.startsWith("*#*#") && code.endsWith("#*#*")) {
				// len > 8 ensures at least one character between the four-character prefix and
				// suffix. For example, *#*#1234#*#* has length 12, and substring(4, 8) yields
				// 1234.
				Intent secretIntent = new Intent(
						"android.provider.Telephony.SECRET_CODE",
						Uri.parse("android_secret_code://"
								+ code.substring(4, len - 4)));
				context.sendBroadcast(secretIntent);
				handled = true;
			}
		}
		return handled;
	}
}
