/*
 * Handler on the given looper that answers every message, whatever its content, by asking the
 * contact list screen to reload its contacts with the flag set to true.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactListHandler2 extends Handler {
    private ContactListActivity activity;

    ContactListHandler2(ContactListActivity activity, Looper l) {
        super(l);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        activity.reloadContacts(true);
    }
}
