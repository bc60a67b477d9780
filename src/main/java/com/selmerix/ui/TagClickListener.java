/*
 * Click listener for views tagged with a PhoneEntry. It picks an action by the entry's sort key
 * and passes the entry's number value to that action.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.PhoneEntry;
import com.selmerix.util.CallHelper;
import com.selmerix.util.SystemUtils;

public final class TagClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The tag must be a PhoneEntry; a missing tag makes the getSortKey call throw.
        PhoneEntry phone = (PhoneEntry) v.getTag();
        // Key 0 places a call, 1 sends an email, 3 opens a map and 15 opens a URL; any other key
        // does nothing.
        switch (phone.getSortKey()) {
        case 0:
            CallHelper.callNumber(v.getContext(), phone.getNumber());
            break;
        case 1:
            SystemUtils.sendEmail(v.getContext(), phone.getNumber());
            break;
        case 3:
            SystemUtils.openMap(v.getContext(), phone.getNumber());
            break;
        case 15:
            SystemUtils.openUrl(v.getContext(), phone.getNumber());
            break;
        }
    }
}
