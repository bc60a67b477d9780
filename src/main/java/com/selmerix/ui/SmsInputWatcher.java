/*
 * Refreshes the popup's character counter after each edit, reading the text field itself rather
 * than the Editable passed in. The counter shows length, capacity and segment count, as reported
 * by a segment counter built from the current text.
 */
package com.selmerix.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.selmerix.contacts.SegmentCounter;
import com.selmerix.ui.activity.SmsPopupActivity;

public final class SmsInputWatcher implements TextWatcher {
	private SmsPopupActivity popup;
	public SmsInputWatcher(SmsPopupActivity popup) {
		this.popup = popup;
	}
	@Override
	public void afterTextChanged(Editable s) {
			String text = popup.messageText.getText().toString();
			// INVISIBLE rather than GONE keeps the counter's space in the layout, so the views
			// around it don't move when the text empties.
			popup.textCount.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			SegmentCounter sc = new SegmentCounter(text);
			StringBuilder m = new StringBuilder();
			m.append(text.length());
			m.append("/");
			m.append(sc.getCapacity());
			// Example: 12 characters with a counter giving capacity 160 and 1 segment produce
			// "12/160(1)".
			m.append("(").append(sc.getSegmentCount()).append(")");
		 		popup.textCount.setText(m.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		
	}
}
