package com.selmerix.view;

import android.view.View;

/**
 * Shows a receiver as selected while it holds the focus.
 */
final class ReceiverFocusListener implements View.OnFocusChangeListener {
    private ReceiverTextView view;

    ReceiverFocusListener(ReceiverTextView view) {
        this.view = view;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.view.setSelected(hasFocus);
    }
}
