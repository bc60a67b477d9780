package com.selmerix.ui.activity;

import android.content.DialogInterface;

/**
 * The SIM picked for a resend (list index = card).
 */
final class ResendSimChoiceListener implements DialogInterface.OnClickListener {
    private final MessageActivity activity;

    ResendSimChoiceListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageActivity.resendMessageOf(activity, MessageActivity.SIM_ACCOUNTS[which]);
    }
}
