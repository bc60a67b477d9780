/*
 * Confirmation callback for a popup message. On yes, it sends the first pending message's text to
 * its number through the message store, using the popup's target address. It then removes the
 * entry, passing the owner's fav flag.
 */
package com.selmerix.ui;

import com.selmerix.contacts.MessageStore;
import com.selmerix.util.BooleanClickListener;

final class SmsPopupSaveCallback extends BooleanClickListener {
    private SmsDeleteClickListener2 owner;

    SmsPopupSaveCallback(SmsDeleteClickListener2 listener) {
        this.owner = listener;
    }

    @Override
    public final void onConfirm(boolean value) {
        if (value) {
            // Only the first pending entry is used, so the list must not be empty.
            SmsEntry s = (SmsEntry) this.owner.popup.pendingSms.get(0);
            MessageStore.getInstance(this.owner.popup).sendSms(this.owner.popup.targetAddress, s.number, s.text);
            SmsPopupActivity.removeEntry(this.owner.popup, this.owner.hasFav);
        }
    }
}
