package com.selmerix.ui.activity;

import android.view.View;

/**
 * Closes the popup.
 */
final class SimpleExitClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;

    SimpleExitClickListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.finish();
    }
}
