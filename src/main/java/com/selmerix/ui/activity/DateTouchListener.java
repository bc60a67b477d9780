package com.selmerix.ui.activity;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.sql.Date;

/** A tap on a date box opens the date picker on the item's date instead of the keyboard. */
final class DateTouchListener implements View.OnTouchListener {
	private final ContactEditActivity activity;
	private final EditText edit;
	private final DateSetListener listener;
	private final Date date;

	DateTouchListener(ContactEditActivity activity, EditText edit, DateSetListener listener, Date date) {
		this.activity = activity;
		this.edit = edit;
		this.listener = listener;
		this.date = date;
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.dateEdit = edit;
			new DatePickerDialog(activity, listener, date.getYear() + 1900, date.getMonth(), date.getDate()).show();
		}
		return true;
	}
}
