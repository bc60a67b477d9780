/*
 * Layout that reads and writes the text of its child edit field, looking it up by id on each call,
 * so that child must already be inflated.
 */
package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selmerix.R;

public class EditTextView extends LinearLayout {
	public EditTextView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public final String getInputText() {
		return ((EditText) findViewById(R.id.ipcall_manuelly_edit))
				.getText()
				.toString();
	}

	public final void setText(String s) {
		EditText edittext = (EditText) findViewById(R.id.ipcall_manuelly_edit);
		edittext.setText(s);
		// Selects all of the new text so the next keystroke replaces it; a null s throws here.
		edittext.setSelection(0, s.length());
	}
}
