/*
 * Runs a search row with a filter field and a search button. setListener must be called after
 * inflation and before any typing or key event, because it looks up both children and wires them.
 * Each edit reports the whole filter text to the listener. Pressing back while the field is empty
 * is tracked from press to release and then calls listener.finish().
 */
package com.selmerix.ui.view;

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
    private ImageView searchButton;
    SearchBarListener listener;


    public SystemSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(SearchBarListener listener) {
        this.listener = listener;
        // Children are looked up here rather than in the constructor, because they exist only
        // after the layout has been inflated.
        searchButton = (ImageView) findViewById(R.id.ssb_search_btn);
        searchButton.setOnClickListener(new SearchClickListener(this));
        this.filterText = (EditText) findViewById(R.id.ssb_filtertext);
        this.filterText.addTextChangedListener(this);
    }

    /**
     * toggleSoftInput with no flags shows the keyboard if it is hidden and hides it if it is
     * shown.
     */
    public final void toggleKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 0);
    }

    public final String getFilterText() {
        return this.filterText.getText().toString();
    }

    public final void clearFilter() {
        this.filterText.setText("");
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // The listener receives the full current text after every edit, including the empty string
        // after clearFilter.
        listener.onFilterChanged(s.toString());
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only a back press on an empty field is handled. The first down event starts tracking,
        // and a matching, uncancelled up event ends the screen. Both paths return false, so the
        // event still continues through normal dispatch.
        if (filterText.getText().length() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    listener.finish();
                    return false;
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
