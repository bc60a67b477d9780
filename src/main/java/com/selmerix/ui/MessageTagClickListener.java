/*
 * Click handler for a message view that carries its MmsMessage as the view tag. Messages of type
 * 130 are deleted by URI. Any other message that has a display name opens that recipient.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.mms.MessageDeleter;
import com.selmerix.data.MmsMessage;

final class MessageTagClickListener implements View.OnClickListener {
    private MessageActivity activity;

    MessageTagClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MmsMessage msg = (MmsMessage) view.getTag();
        // Type 130 returns here after the delete, so the recipient branch below never runs for it.
        if (msg.getMessageType() == 130) {
            MessageDeleter.getInstance(activity).delete(msg.getUri());
            return;
        }
        if (msg.getDisplayName() != null) {
            activity.openRecipient(activity, msg.getAddress(), msg.getDisplayName());
        }
    }
}
