/*
 * Click listener bound to one contact group that, when its view is tapped, places a call to the
 * group's phone number using the view's context.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.ContactGroup;
import com.selmerix.util.CallHelper;

final class ContactPhoneClickListener implements View.OnClickListener {

    private ContactGroup contact;

    ContactPhoneClickListener(ContactGroup contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        CallHelper.callNumber(v.getContext(), contact.getPhone());
    }
}
