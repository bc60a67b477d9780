/*
 * Confirmation handler for deleting one contact: on a yes it asks the activity's contact manager
 * to delete that contact's id and shows a short toast, and on a no it does nothing.
 */
package com.selmerix.ui;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.ResultCallback;
import com.selmerix.data.Contact;
import com.selmerix.util.BooleanClickListener;

final class ContactDeleteCallback extends BooleanClickListener {

    private ContactListActivity activity;
    private Contact             contact;

    ContactDeleteCallback(ContactListActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onConfirm(boolean ok) {
        if (ok) {
            // The id is wrapped in a one-element array because the manager takes an array of ids,
            // and no result callback is passed.
            activity.contactManager.deleteContacts(new long[] { contact.getId() }, (ResultCallback) null);
            Toast.makeText(activity, activity.getString(R.string.delete_prpt), Toast.LENGTH_SHORT).show();
        }
    }
}
