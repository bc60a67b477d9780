package com.selmerix.ui.activity;

import android.content.DialogInterface;

/**
 * The SIM picked for a send (list index = card).
 */
final class SendSimChoiceListener implements DialogInterface.OnClickListener {
    private final MessageActivity activity;

    SendSimChoiceListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageActivity.sendAsSmsOf(activity, MessageActivity.SIM_ACCOUNTS[which]);
    }
}
