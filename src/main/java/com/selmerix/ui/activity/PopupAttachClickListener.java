package com.selmerix.ui.activity;

import android.view.View;

/**
 * Shows or hides the emoticons under the reply box.
 */
final class PopupAttachClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;

    PopupAttachClickListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.faceArea.toggle();
    }
}
