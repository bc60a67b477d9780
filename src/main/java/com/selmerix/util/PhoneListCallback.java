/*
 * Receives the numbers picked from a phone list and opens an SMS to all of them, or warns when
 * none was valid.
 */
package com.selmerix.util;

import android.content.Context;

import com.selmerix.R;

import java.util.ArrayList;

final class PhoneListCallback implements SelectionCallback {
	private Context context;

	PhoneListCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onNumbersSelected(ArrayList entries) {
		if (entries.size() == 0) {
			CommonUtils.showMessageDialog(context, -1,
					R.string.warning_no_valid_phone);
		} else {
			// Numbers are joined with ";" into one recipient string.
			CallHelper.smsNumber(this.context,
					CommonUtils.joinWithSeparator(entries, ";"));
		}
	}

	@Override
	public final void onEntriesSelected(ArrayList entries) {

	}
}
