/*
 * Handler that, on message 0, gathers the URIs of the unread messages visible in the activity's
 * list. It asks the SMS engine to mark them read, passing the activity's message handler and code
 * 3. Nothing is sent when every visible message is already read.
 */
package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.selmerix.data.BaseMessage;

import java.util.ArrayList;

final class MarkReadHandler extends Handler {

    private MessageActivity activity;

    MarkReadHandler(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: {
            // collect the visible messages that are still unread
            ArrayList unreadMessages = new ArrayList();
            // Visible positions can fall outside the messages list, for example a last position of
            // -1 when no rows are laid out, so each index is range-checked.
            for (int i = activity.messageList.getFirstVisiblePosition(); i <= activity.messageList.getLastVisiblePosition();
                 i++) {
                if (i >= 0 && i < activity.messages.size()) {
                    if (!((BaseMessage) activity.messages.get(i)).isRead()) {
                        unreadMessages.add(((BaseMessage) activity.messages.get(i)).getUri());
                    }
                }
            }
            if (unreadMessages.size() > 0) {
                activity.smsEngine.markRead(activity.messageHandler, 3, unreadMessages);
            }
        }
        }
    }
}
