package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Main-thread handler that refreshes the message screen according to message.what.
 */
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
                // Skips UI work after the activity is destroyed, since messages can arrive late.
                if (!activity.destroyed) {
                    activity.refreshList();
                    // Only code 1 also refreshes the title.
                    if (message.what == 1) {
                        activity.refreshTitle();
                    }
                    if (activity.loadingView.getVisibility() == View.VISIBLE) {
                        activity.loadingView.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            case 132: {
                // Codes 132 and 133 both reload the message; 132 takes getItems, then hides the
                // loader and scrolls to the end.
                activity.currentMessage = activity.dataStore.load(activity.selectedId);
                activity.messageType = activity.currentMessage.getMessageType();
                activity.items = activity.currentMessage.getItems();
                activity.adapter.setItems(activity.items);

                String selectionLog = "----------Set selection: ani end = " + (activity.items.size() - 1);
                MessageActivity.bindMessages(activity);
                activity.loadingView.setVisibility(View.INVISIBLE);
                activity.scrollToEnd();
                break;
            }
            case 133: {
                activity.currentMessage = activity.dataStore.load(activity.selectedId);
                activity.messageType = activity.currentMessage.getMessageType();
                // 133 uses getMessages and leaves the loading view and scroll position unchanged.
                activity.items = activity.currentMessage.getMessages();
                activity.adapter.setItems(activity.items);

                MessageActivity.bindMessages(activity);
                break;
            }
            case 5: {
                // Ends the confirm flow started by the confirm listeners and refreshes the list.
                activity.confirming = false;
                activity.confirmDialog.dismiss();
                activity.refreshList();
            }
            break;

        }
    }
}
