package com.selmerix.ui.activity;

import android.view.View;

import com.selmerix.data.BaseMessage;

/**
 * In select mode a tap on a row checks or unchecks its message.
 */
final class MessageClickListener implements View.OnClickListener {
    private final MessageActivity activity;

    MessageClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.selectModeOn || !(view.getTag() instanceof BaseMessage)) {
            return;
        }
        Long id = ((BaseMessage) view.getTag()).getMessageId();
        if (activity.selectedItems.contains(id)) {
            activity.selectedItems.remove(id);
        } else {
            activity.selectedItems.add(id);
        }
        activity.messageAdapter.notifyDataSetChanged();
    }
}
