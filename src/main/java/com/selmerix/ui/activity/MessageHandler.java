/*
 * Handler that updates the message screen according to each message's what code. Codes 1, 3, 4, 6
 * and 7 reload the messages unless the activity is destroyed, and code 1 also refreshes the
 * header. Codes 132 and 133 fetch the thread again and rebind the adapter. Code 5 ends a pending
 * update. Other codes are ignored.
 */
package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageHandler extends Handler {
    private MessageActivity activity;

    MessageHandler(MessageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
                // Only this group checks whether the activity is destroyed, so a late message does
                // not refresh a destroyed screen.
                if (!activity.isDestroyed()) {
                    MessageActivity.refreshMessagesOf(activity);
                    if (message.what == 1) {
                        activity.refreshHeader();
                    }
                    // Each of these codes also hides the sending animation if it is visible.
                    if (activity.sendingAnimView.getVisibility() == View.VISIBLE) {
                        activity.sendingAnimView.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            case 132: {
                activity.thread = activity.smsEngine.getThread(activity.threadId);
                activity.contactType = activity.thread.getContactId();
                // Code 132 fills the list with loadMessages(), while code 133 uses getMessages();
                // only 132 also hides the sending animation and moves the selection.
                activity.messages = activity.thread.loadMessages();
                activity.messageAdapter.setItems(activity.messages);

                String selectionLog = "----------Set selection: ani end = " + (activity.messages.size() - 1);
                activity.refreshHeader();
                activity.sendingAnimView.setVisibility(View.INVISIBLE);
                // The position passed is size(), one past the last index: 10 messages give
                // position 10.
                activity.messageList.setSelection(activity.messages.size());
                break;
            }
            case 133: {
                activity.thread = activity.smsEngine.getThread(activity.threadId);
                activity.contactType = activity.thread.getContactId();
                activity.messages = activity.thread.getMessages();
                activity.messageAdapter.setItems(activity.messages);

                activity.refreshHeader();
                break;
            }
            case 5: {
                activity.finishing = false;
                activity.progressDialog.dismiss();
                // The reload runs after the dialog is dismissed, so the list shows the state after
                // the update.
                MessageActivity.refreshMessagesOf(activity);
            }
            break;

        }
    }
}
