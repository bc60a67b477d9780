/*
 * Search bar that, after setup, sends every change in its filter field to the InputCallback's
 * onQueryChanged and calls finish when back is released on an empty field. setup or setListener
 * must run before typing or before getFilterText, clearText or back handling are used, because the
 * child views and callback are bound only there.
 */
package com.selmerix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmerix.R;

public class SystemSearchBar extends LinearLayout implements TextWatcher {
	EditText filterText;
	InputCallback callback;
	private ImageView searchButton;

	public SystemSearchBar(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	 /**
	  * toggleSoftInput shows the keyboard when hidden and hides it when shown.
	  */
	 public final void showKeyboard()
	    {
	        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 0);
	    }
	 
	public final void setup(InputCallback searchcallback) {
		callback = searchcallback;
		searchButton = (ImageView) findViewById(R.id.ssb_search_btn);
		// Clicks go to SearchBarClickListener, which is given this bar.
		searchButton.setOnClickListener(new SearchBarClickListener(this));
		filterText = (EditText) findViewById(R.id.ssb_filtertext);
		filterText.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// clearText also lands here and reports an empty query.
		callback.onQueryChanged(editable.toString());

	}

	public final String getFilterText() {
		return filterText.getText().toString();
	}

	public final String getQuery() {
		return getFilterText();
	}

	public final void setListener(InputCallback listener) {
		setup(listener);
	}

	public final void showSearch() {
		showKeyboard();
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public final void clearText() {
		filterText.setText("");
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent keyevent) {
		if (filterText.getText().length() == 0
				&& keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			android.view.KeyEvent.DispatcherState dispatcherstate = getKeyDispatcherState();
			if (dispatcherstate != null) {
				// The first down press is only tracked and returned unconsumed, so the input
				// method still sees it.
				if (keyevent.getAction() == KeyEvent.ACTION_DOWN
						&& keyevent.getRepeatCount() == 0) {
					dispatcherstate.startTracking(keyevent, this);
					return false;
				}
				if (keyevent.getAction() == KeyEvent.ACTION_UP
						&& !keyevent.isCanceled()
						&& dispatcherstate.isTracking(keyevent)) {
					// Only a tracked, uncancelled release on an empty field finishes; with text
					// present, back keeps its normal behaviour.
					callback.finish();
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(keyevent);
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
