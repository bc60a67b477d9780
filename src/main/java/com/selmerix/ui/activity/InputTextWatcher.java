package com.selmerix.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.selmerix.contacts.SegmentCounter;

/**
 * Shows how many SMS the typed text takes and re-picks the send buttons.
 */
final class InputTextWatcher implements TextWatcher {
    private final MessageActivity activity;

    InputTextWatcher(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            activity.textCountView.setText("");
        } else {
            activity.textCountView.setText(s.length() + "/" + new SegmentCounter(s.toString()).getSegmentCount());
        }
        activity.updateSendButtons();
    }
}
