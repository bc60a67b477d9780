/*
 * Text watcher that only redraws its PhoneEditor after each change; unlike PhoneNumberWatcher, it
 * keeps no text and notifies no listener.
 */
package com.selmerix.view;

import android.text.Editable;
import android.text.TextWatcher;

final class RedrawWatcher implements TextWatcher {
	private PhoneEditor editor;

	RedrawWatcher(PhoneEditor editor) {
		this.editor = editor;
	}

	public final void afterTextChanged(Editable s) {
		editor.invalidate();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
