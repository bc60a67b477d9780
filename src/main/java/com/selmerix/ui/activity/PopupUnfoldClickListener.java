package com.selmerix.ui.activity;

import android.view.View;

/**
 * Leaves the reply box and shows the message again.
 */
final class PopupUnfoldClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;

    PopupUnfoldClickListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        SmsPopupActivity.exitReplyMode(popup);
    }
}
