package com.selmerix.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/** The type button of a row: offers the section's subtypes and sets the chosen one. */
final class TypeEditClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final ContactEditActivity activity;
	private final Section section;
	private final FieldItem item;
	private final View row;
	private final TextView typeView;

	TypeEditClickListener(ContactEditActivity activity, Section section, FieldItem item, View row, TextView typeView) {
		this.activity = activity;
		this.section = section;
		this.item = item;
		this.row = row;
		this.typeView = typeView;
	}

	public void onClick(View view) {
		int[] types = section.subtypes();
		if (types.length == 0) {
			return;
		}
		String[] labels = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			labels[i] = section.labelFor(types[i]);
		}
		new AlertDialog.Builder(activity).setItems(labels, this).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		item.type = section.subtypes()[which];
		item.label = section.labelFor(item.type);
		typeView.setText(item.label);
		activity.modified = true;
	}
}
