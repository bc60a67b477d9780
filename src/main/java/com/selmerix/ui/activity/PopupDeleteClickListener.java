package com.selmerix.ui.activity;

import android.view.View;

/**
 * The "read" button: marks the shown message read and takes it off the popup.
 */
final class PopupDeleteClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;
    private boolean hasMultiple;

    PopupDeleteClickListener(SmsPopupActivity popup, boolean hasMultiple) {
        this.popup = popup;
        this.hasMultiple = hasMultiple;
    }

    @Override
    public void onClick(View v) {
        SmsPopupActivity.markRead(popup,
                (PopupMessage) popup.messages.get(popup.currentIndex), hasMultiple);
    }
}
