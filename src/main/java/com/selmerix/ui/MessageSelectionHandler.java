/*
 * Handler on the looper of the thread that creates it. On any message it takes the index of the
 * message list's last row and builds a text label from it.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class MessageSelectionHandler extends Handler {

    private MessageActivity activity;

    MessageSelectionHandler(MessageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {

        // getCount() minus one, so an empty list gives -1.
        int index = activity.listView.getCount() - 1;
        String selectionLog = "----------Set selection: ime = " + index;
    }
}
