package com.selmerix.ui.activity;

import android.view.View;

/**
 * Opens the reply box.
 */
final class PopupReplyClickListener2 implements View.OnClickListener {
    private SmsPopupActivity popup;

    PopupReplyClickListener2(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        SmsPopupActivity.enterReplyMode(popup);
    }
}
