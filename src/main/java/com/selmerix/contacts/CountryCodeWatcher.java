/*
 * Keeps a country-code field and its country-name label in step as the user types. After each edit
 * it forces a leading "+". It then looks for an exact match in codes and shows the name at the
 * same index, or the unknown-country string if there is none.
 */
package com.selmerix.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.R;

final class CountryCodeWatcher implements TextWatcher {
	private EditText numberField;
	private String[] codes;
	private TextView nameView;
	private String[] names;

	CountryCodeWatcher(EditText edit, String[] codes, TextView name,
			String[] names) {
		this.numberField = edit;
		this.codes = codes;
		this.nameView = name;
		this.names = names;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String code = s.toString();
		// A lone "+" is cleared; the lookup below still runs with "+" in this call.
		if (code.equals("+")) {
			s.clear();
		} else if (code.length() > 0 && !code.startsWith("+")) {
			code = "+" + code;
			// setText triggers this watcher again with the prefixed text, which then passes
			// through unchanged. For example, "86" becomes "+86", and the cursor is moved to the
			// end so typing continues after the digits.
			numberField.setText(code);
			numberField.setSelection(code.length());
		}

		boolean unknown = true;

		// codes and names are parallel arrays; the loop stops at the first match.
		for (int i = 0; i < codes.length && unknown; i++) {
			if (code.equals(codes[i])) {
				nameView.setText(names[i]);
				unknown = false;
			}
		}

		if (unknown) {
			nameView.setText(R.string.unknown_country);
		}

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
