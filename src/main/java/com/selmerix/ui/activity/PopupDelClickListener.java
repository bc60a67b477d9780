package com.selmerix.ui.activity;

import android.view.View;

import com.selmerix.R;
import com.selmerix.contacts.MessageStore;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.util.CommonUtils;

/**
 * Deletes the shown message after a confirmation and takes it off the popup.
 */
final class PopupDelClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;
    private boolean hasMultiple;

    PopupDelClickListener(SmsPopupActivity popup, boolean hasMultiple) {
        this.popup = popup;
        this.hasMultiple = hasMultiple;
    }

    @Override
    public void onClick(View v) {
        final PopupMessage item = (PopupMessage) popup.messages.get(popup.currentIndex);
        CommonUtils.showConfirmDialog(popup, R.string.cmenu_delete_prpt, new BooleanClickListener() {
            @Override
            public void onConfirm(boolean confirmed) {
                if (confirmed) {
                    MessageStore.getInstance(popup).deleteMessage(popup.handler, item.threadId, item.uri);
                    SmsPopupActivity.removeCurrent(popup, hasMultiple);
                }
            }
        });
    }
}
