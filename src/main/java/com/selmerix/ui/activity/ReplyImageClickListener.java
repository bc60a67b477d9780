package com.selmerix.ui.activity;

import android.view.View;

/**
 * Opens the reply box.
 */
final class ReplyImageClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;

    ReplyImageClickListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        SmsPopupActivity.enterReplyMode(popup);
    }
}
