/*
 * Click listener on the country label that opens a list dialog of display entries and hands the
 * chosen index to CountryItemClickListener. It keeps the views and arrays that the item listener
 * reads back.
 */
package com.selmerix.contacts;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.R;

final class CountryPickerClickListener implements View.OnClickListener {
	/**
	 * Display lines for the dialog, which LoginManager builds as code, two spaces and country
	 * name. codes and nameList must share this order, because the item listener indexes all of
	 * them with the clicked position.
	 */
	private String[] names;
	final EditText numberField;
	final String[] codes;
	final TextView nameView;
	final String[] nameList;
	final EditText passwordField;

	CountryPickerClickListener(String[] names, EditText numberField,
			String[] codes, TextView nameView, String[] nameList,
			EditText passwordField) {
		this.names = names;
		this.numberField = numberField;
		this.codes = codes;
		this.nameView = nameView;
		this.nameList = nameList;
		this.passwordField = passwordField;
	}

	@Override
	public final void onClick(View v) {
		(new AlertDialog.Builder(v.getContext())).setTitle(R.string.country_list)
				.setItems(names, new CountryItemClickListener(this)).show();
	}
}
