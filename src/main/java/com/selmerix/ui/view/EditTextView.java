/*
 * Layout wrapper that reads the text of its child EditText, found by the same id the edit dialog
 * layout uses; getInputText needs that child to be present.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selmerix.R;

public class EditTextView extends LinearLayout {

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final String getInputText() {
		return ((EditText) findViewById(R.id.ipcall_manuelly_edit)).getText()
				.toString();
	}
}
