/*
 * On every edit, rebuilds the counter label from the body editor's full text, combining its length
 * with the capacity and segment count that SegmentCounter computes for that text.
 */
package com.selmerix.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.selmerix.contacts.SegmentCounter;

/**
 * TextWatcher attached to the new-message body editor that keeps the
 * character/segment counter label up to date with the current input.
 */
final class MessageCounterWatcher implements TextWatcher {

    private NewMessageActivity activity;

    MessageCounterWatcher(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads contentEditor's text, not the Editable argument.
        String text = activity.contentEditor.getText().toString();
        SegmentCounter sc = new SegmentCounter(text);
        StringBuilder as = new StringBuilder();
        // The label has the form length/capacity(segments).
        as.append(text.length()).append('/').append(sc.getCapacity());
        as.append('(').append(sc.getSegmentCount()).append(')');
        activity.msgLengthCount.setText(as.toString());
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
