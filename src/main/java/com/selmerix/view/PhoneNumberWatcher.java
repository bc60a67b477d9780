/*
 * Text watcher for a PhoneEditor: it keeps the editor's cached text in sync, notifies the editor's
 * listener when the length changes, and redraws the editor.
 */
package com.selmerix.view;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneNumberWatcher implements TextWatcher {
	private PhoneEditor editor;

	PhoneNumberWatcher(PhoneEditor editor) {
		this.editor = editor;
	}

	public final void afterTextChanged(Editable s) {
		String oldText = editor.text;
		editor.text = s.toString();
		// A replacement that keeps the same length does not notify. editor.text must be non-null
		// before the first change.
		if (((oldText.length() != editor.text.length()))
				&& (editor.listener != null))
			editor.listener.dismiss();
		editor.invalidate();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
