package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.ContactLookup;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.model.ContactInfo;

import java.util.ArrayList;

/**
 * Shows a toast naming the group member picked in a dialog.
 */
final class GroupMemberDialogListener implements DialogInterface.OnClickListener {
    private YmsGroupMessageActivity activity;
    private ArrayList data;

    GroupMemberDialogListener(YmsGroupMessageActivity activity, ArrayList d) {
        this.activity = activity;
        this.data = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // The dialog index must be a valid position in data, whose entries must be ContactInfo;
        // named as the dialog's rows are, so a member who is no contact is named by number.
        CommonUtils.showToast(this.activity, ContactLookup.lookup(((ContactInfo) this.data.get(index)).getPhone()).getDisplayName() + " been clicked!");
    }
}
