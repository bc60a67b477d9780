/*
 * Handles a pick in the country list. The clicked index selects the code and the country name from
 * the picker's parallel arrays, fills both views and moves focus to the picker's passwordField.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;

final class CountryItemClickListener implements DialogInterface.OnClickListener {
	private CountryPickerClickListener picker;

	CountryItemClickListener(CountryPickerClickListener picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		picker.numberField.setText(picker.codes[which]);
		picker.nameView.setText(picker.nameList[which]);
		picker.passwordField.requestFocus();
	}
}
