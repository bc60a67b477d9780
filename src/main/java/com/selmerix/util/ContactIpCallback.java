/*
 * Handles the confirm button of the dialog for calling a contact with a number prefix. When it is
 * checked, the text typed in the dialog's EditTextView is saved as IP_BUFF unless it equals either
 * of the first two default prefixes, and the contact is called with that text as prefix.
 */
package com.selmerix.util;

import android.content.Context;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.Contact;
import com.selmerix.data.PrefKey;
import com.selmerix.view.EditTextView;

final class ContactIpCallback extends BooleanClickListener {

    private String[] defaults;
    private Context context;
    private Contact contact;
    private DualSimOption callback;

    ContactIpCallback(String[] defaults, Context context, Contact contact, DualSimOption callback) {
        super();
        this.defaults = defaults;
        this.context = context;
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean checked) {
        // An unchecked confirm neither saves nor calls.
        if (checked) {
            String text = ((EditTextView) value).getInputText();
            // Only defaults[0] and defaults[1] are compared, so the array needs at least two
            // entries.
            if (!text.equals(defaults[0]) && !text.equals(defaults[1])) {
                AccountPrefs.putString(context, PrefKey.IP_BUFF, text);
            }
            CallHelper.callContactWithPrefix(contact, context, text, callback);
        }
    }

}
