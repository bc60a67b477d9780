/*
 * Opens an SMS composer with an empty body for the PhoneEntry stored in the clicked view's tag.
 * Views with no tag or an empty number are ignored.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.PhoneEntry;
import com.selmerix.util.AppUtils;

public final class CopyTextClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		PhoneEntry entry = (PhoneEntry) view.getTag();
		if (entry != null && entry.getNumber().length() > 0) {
			AppUtils.sendSms(view.getContext(), "", entry.getNumber());
		}
	}
}
