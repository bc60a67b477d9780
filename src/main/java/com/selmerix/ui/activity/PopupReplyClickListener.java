package com.selmerix.ui.activity;

import android.view.View;

/**
 * Opens the reply box.
 */
final class PopupReplyClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;

    PopupReplyClickListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        SmsPopupActivity.enterReplyMode(popup);
    }
}
