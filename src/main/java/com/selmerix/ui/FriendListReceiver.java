/*
 * Broadcast receiver for a contact detail screen that, on a friend-list update, fetches the shown
 * contact again by its id from the contact manager and then reloads the view.
 */
package com.selmerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FriendListReceiver extends BroadcastReceiver {

    private ContactDetailActivity activity;

    FriendListReceiver(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; getAction() must not be null here, or the equals call throws.
        if (intent.getAction().equals("com.selmerix.friendlist.update")) {
            // The contact is fetched before reloadContact is called, so that call runs after the
            // field holds the new object.
            activity.ymsContact = activity.contactManager.getContact(activity.contactId);
            activity.reloadContact();
        }
    }
}
