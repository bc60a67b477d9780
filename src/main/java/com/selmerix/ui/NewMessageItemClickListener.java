/*
 * Turns a tap on a search result into receivers for the new message. If the result already points
 * at a valid phone index, that name and number are added directly. Otherwise the contact's phone
 * count decides: with none a warning shows, with one that number is added, and with more a phone
 * picker opens and reports to PhoneSelectCallback.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.AdapterView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.data.MatchResult;
import com.selmerix.data.StringPair;
import com.selmerix.util.CallHelper;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;

final class NewMessageItemClickListener implements AdapterView.OnItemClickListener {
    final NewMessageActivity activity;

    NewMessageItemClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        final MatchResult item = (MatchResult) activity.searchAdapter.getItem(position);
        final Contact c = item.getContact();

        // mPhonePos must lie in 0 to phoneCount - 1. With 2 phones, 0 and 1 pass, while -1 or 2
        // fall through to the count switch.
        if (item.mPhonePos >= 0 && item.mPhonePos < item.getContact().getPhoneCount()) {
            StringPair pair = new StringPair(c.getName(), c.getPhone(item.mPhonePos));
            activity.receiverEditor.addReceiver(pair);
            activity.receiverEditor.getInputField().requestFocus();
        } else {
            // The picker takes a list, so the single contact is wrapped in one.
            ArrayList contacts = new ArrayList();
            contacts.add(c);
            int count = c.getPhoneCount();
            switch (count) {
                case 0:
                    CommonUtils.showMessageDialog(activity, -1, R.string.warning_no_valid_phone);
                    break;
                case 1:
                    StringPair p = new StringPair(c.getName(), c.getPhone(0));
                    activity.receiverEditor.addReceiver(p);
                    break;
                default:
                    (new CallHelper(view.getContext(), new PhoneSelectCallback(this))).pickPhones(contacts, false, false);
                    break;
            }
        }
        // This runs after every branch, including the warning and picker paths, so the typed
        // search text is cleared on each tap.
        activity.receiverEditor.getInputField().setText("");
    }

}
