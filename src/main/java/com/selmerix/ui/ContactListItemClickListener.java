/*
 * Handles a tap on a contact row in one of two ways. In select mode it flips that row's checkbox
 * and redraws the list. Otherwise it stores the tapped contact's id and a scroll offset on the
 * activity, then opens the user's own card for a pending contact, or the contact itself for any
 * other.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.Contact;
import com.selmerix.util.AppUtils;

final class ContactListItemClickListener implements AdapterView.OnItemClickListener {
    private ContactListActivity activity;

    ContactListItemClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, final View view1, int position, long id) {
        if (activity.isSelectMode()) {
            CheckBox check = (CheckBox) view1.findViewById(R.id.cl_checkbox);
            // The checkbox is looked up inside the tapped row, so the row layout must contain
            // cl_checkbox.
            activity.selection.toggleCheckBox(check);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.selectedContactId = ((Contact) activity.contacts.get(position)).getId();
            // Half the span between the first and last visible rows, using integer division: rows
            // 10 to 21 visible gives (21 - 10) / 2 = 5.
            activity.scrollOffset = (activity.listView.getLastVisiblePosition() - activity.listView.getFirstVisiblePosition()) / 2;
            final Contact contact = (Contact) activity.contacts.get(position);
            if (contact.isPending()) {
                AppDataLoader dataLoader = AppDataLoader.getInstance(view1.getContext());
                long cardId = dataLoader.getMyCardId();
                AppUtils.openMyCard(view1.getContext(), cardId);
            } else {
                AppUtils.openContact(view1.getContext(), contact);
            }
        }
    }

}
