/*
 * Runs after each change to the message text. It shows or hides the counter and formats it as
 * length/capacity(segments) from a SegmentCounter. It schedules a draft save for non-empty text
 * when a saver exists, then updates the send buttons.
 */
package com.selmerix.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.selmerix.contacts.SegmentCounter;

final class MessageTextWatcher implements TextWatcher {
    private MessageActivity activity;

    MessageTextWatcher(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The text is read from messageInput, not from the editable passed in.
        String editCount = activity.messageInput.getText().toString();
        activity.textCountView.setVisibility(editCount.length() > 0 ? View.VISIBLE
                : View.GONE);
        SegmentCounter c = new SegmentCounter(editCount);
        // For example, 5 characters with a capacity of 160 and one segment would read 5/160(1).
        String countText = editCount.length() + "/" + c.getCapacity() + "(" + c.getSegmentCount() + ")";
        activity.textCountView.setText(countText);
        // A null draftSaver or empty text skips the save, so clearing the field schedules nothing.
        if (activity.draftSaver != null && !TextUtils.isEmpty(editCount)) {
            activity.draftSaver.scheduleSave();
        }
        // The send and attach buttons follow what the text now holds.
        activity.updateSendButtons();
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

}
