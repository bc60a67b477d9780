package com.selmerix.ui.activity;

import android.view.View;

/**
 * Shows the next waiting message, after the last one the first.
 */
final class PopupCountClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;

    PopupCountClickListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        SmsPopupActivity.showMessageOf(popup, (popup.currentIndex + 1) % popup.messages.size());
    }
}
