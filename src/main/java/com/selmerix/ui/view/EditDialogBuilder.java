/*
 * Collects settings through chained setters, then shows an AlertDialog holding one EditText and
 * returns that field. show inflates the edit layout and applies the input type and text. It then
 * lets the listener bind to the inflated view and uses the same listener for the positive button.
 * Once the dialog is on screen, a length watcher built from this builder and the positive button
 * is attached to the field.
 */
package com.selmerix.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.util.EditDialogListener;

public class EditDialogBuilder {
	private String initialText = "";
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private final String title;
	final Context context;
	EditText input;
	/**
	 * These package-visible fields can be reached from the EditLengthWatcher created in show,
	 * which is handed this builder.
	 */
	int maxLength = 0;
	String overflowText;
	/**
	 * Starts at 1; setSingleLine changes it to 0.
	 */
	int singleLine = 1;
	private int positiveTextId = R.string.ok;

	public EditDialogBuilder(Context context, String title, int maxLength) {
		this.context = context;
		this.title = title;
		this.maxLength = maxLength;
		this.overflowText = context.getString(R.string.edit_overflow);
	}

	public EditDialogBuilder(Context context, int titleId, int maxLength) {
		this(context, context.getString(titleId), maxLength);
	}

	public final EditDialogBuilder setText(final String initialText) {
		this.initialText = initialText;
		return this;
	}

	public final EditDialogBuilder setInputType(int inputType) {
		this.inputType = inputType;
		return this;
	}

	public final EditDialogBuilder limitLength() {
		maxLength = 10;
		return this;
	}

	public final EditDialogBuilder setSingleLine() {
		singleLine = 0;
		return this;
	}

	public final EditDialogBuilder setPositiveTextId(int id) {
		positiveTextId = id;
		return this;
	}

	public final View show(EditDialogListener listener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_edit_entry, null);
		input = (EditText) view.findViewById(R.id.ipcall_manuelly_edit);
		input.setInputType(inputType);
		input.setText(initialText);
		// Runs before the dialog exists, so the listener has the inflated view before any button
		// click can reach it.
		listener
				.bindView(view);

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(view).setTitle(title)
				.setPositiveButton(positiveTextId, listener)
				.setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		// -1 is DialogInterface.BUTTON_POSITIVE; the button only exists after show(), so this
		// lookup must follow that call.
		Button button = dialog.getButton(-1);
		input.addTextChangedListener(new EditLengthWatcher(this, button));
		// Setting the text again after the watcher is attached fires its callbacks for the initial
		// text, so its state matches the text already in the field.
		input.setText(initialText);
		// Returns the EditText itself, not the inflated layout.
		return input;
	}
}
