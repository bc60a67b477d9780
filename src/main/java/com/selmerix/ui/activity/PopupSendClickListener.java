package com.selmerix.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.selmerix.R;
import com.selmerix.contacts.MessageStore;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;

/**
 * Sends the typed reply to the sender, marks the message read and takes it off the popup.
 */
final class PopupSendClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;
    private PopupMessage item;
    private boolean hasMultiple;

    PopupSendClickListener(SmsPopupActivity popup, PopupMessage item, boolean hasMultiple) {
        this.popup = popup;
        this.item = item;
        this.hasMultiple = hasMultiple;
    }

    @Override
    public void onClick(View v) {
        String text = popup.messageText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            // Empty input only shows a toast and sends nothing.
            CommonUtils.showToast(popup, R.string.message_empty_input);
            return;
        }
        MessageStore.getInstance(popup).sendSms(item.number, text, null);
        SmsPopupActivity.markRead(popup, item, hasMultiple);
    }
}
