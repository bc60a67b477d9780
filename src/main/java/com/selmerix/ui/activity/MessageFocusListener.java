/*
 * While the watched view has focus, the message list scrolls to its end whenever its data changes.
 * When focus leaves, automatic scrolling is turned off and the list is redrawn.
 */
package com.selmerix.ui.activity;

import android.view.View;
import android.widget.ListView;

final class MessageFocusListener implements View.OnFocusChangeListener {
    private MessageActivity activity;

    MessageFocusListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        String focusLog = "editFocusChange here = " + (hasFocus ? "true" : "false");
        activity.messageList.setTranscriptMode(hasFocus ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_DISABLED);
        activity.messageList.invalidate();
    }
}
