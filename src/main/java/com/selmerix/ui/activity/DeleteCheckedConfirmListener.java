package com.selmerix.ui.activity;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.BooleanClickListener;

/**
 * Confirmed: deletes the checked messages and leaves select mode.
 */
final class DeleteCheckedConfirmListener extends BooleanClickListener {
    private final MessageActivity activity;

    DeleteCheckedConfirmListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (!confirmed) {
            return;
        }
        for (Object item : activity.messages) {
            BaseMessage message = (BaseMessage) item;
            if (activity.selectedItems.contains(message.getMessageId())) {
                activity.smsEngine.deleteMessage(activity.messageHandler, activity.threadId, message.getUri());
            }
        }
        MessageActivity.setSelectModeOf(activity, false);
    }
}
