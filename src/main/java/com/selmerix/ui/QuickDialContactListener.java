/*
 * Dialog callback for choosing one of a contact's numbers. The chosen index picks a number from
 * phones. That number, together with the contact's name and photo id wrapped in a NameTime, is
 * saved to the slot held in pendingSlot.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.Contact;
import com.selmerix.ui.activity.QuickDialActivity;

public final class QuickDialContactListener implements DialogInterface.OnClickListener {
    private QuickDialActivity activity;
    private Contact contact;
    private String[] phones;

    public QuickDialContactListener(QuickDialActivity activity, Contact contact, String[] phones) {
        this.activity = activity;
        this.contact = contact;
        this.phones = phones;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final NameTime nameTime = new NameTime(contact.getName(), contact.getPhotoId());
        // which indexes phones directly, so the dialog must list its items in the same order as
        // the array.
        activity.setQuickDial(activity.pendingSlot, nameTime, phones[which]);
    }
}
