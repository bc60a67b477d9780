package com.selmerix.ui;

import android.content.DialogInterface;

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
        // The dialog index must be a valid position in data, whose entries must be ContactInfo.
        CommonUtils.showToast(this.activity, ((ContactInfo) this.data.get(index)).getContact().getDisplayName() + " been clicked!");
    }
}
