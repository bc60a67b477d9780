package com.selmerix.ui.activity;

import android.content.Intent;
import android.view.View;

import com.selmerix.ui.UnreadActivity;
import com.selmerix.util.AppUtils;

/**
 * Opens the message: its thread when all waiting messages share one thread, else the unread list.
 */
final class PopupReadClickListener implements View.OnClickListener {
    private SmsPopupActivity popup;
    private boolean hasMultiple;
    private PopupMessage item;

    PopupReadClickListener(SmsPopupActivity popup, boolean hasMultiple, PopupMessage item) {
        this.popup = popup;
        this.hasMultiple = hasMultiple;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        boolean same = true;
        if (hasMultiple) {
            for (int i = 0; i < popup.messages.size(); i++) {
                if (((PopupMessage) popup.messages.get(i)).threadId != item.threadId) {
                    same = false;
                    break;
                }
            }
        }
        if (same) {
            // Thread ids of 0 or below have no conversation to open, so nothing happens.
            if (item.threadId > 0) {
                AppUtils.openMessage(popup, item.threadId);
                // Message 0 closes the popup 10 ms later, after the new screen has been started.
                popup.handler.sendEmptyMessageDelayed(0, 10);
            }
        } else {
            popup.startActivity(new Intent(popup, UnreadActivity.class));
            popup.handler.sendEmptyMessageDelayed(0, 10);
        }
    }
}
