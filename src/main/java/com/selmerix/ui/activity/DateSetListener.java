package com.selmerix.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.sql.Date;

/**
 * Writes the picked date into the item as yyyy-mm-dd and into the date box being edited, and into
 * the date the box's picker opens on.
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	private final ContactEditActivity activity;
	private final Date date;
	private final FieldItem item;

	DateSetListener(ContactEditActivity activity, Date date, FieldItem item) {
		this.activity = activity;
		this.date = date;
		this.item = item;
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		Date picked = new Date(year - 1900, month, day);
		date.setTime(picked.getTime());
		String value = picked.toString();
		item.values.set(0, value);
		if (activity.dateEdit != null) {
			activity.dateEdit.setText(value);
		}
		activity.modified = true;
	}
}
