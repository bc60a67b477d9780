/*
 * Acts on a choice from a two-item dialog about one group. Choice 0 opens a text-edit dialog whose
 * result goes to a GroupRenameListener for that group. Choice 1 deletes the group through the
 * manager activity's contact manager.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;
import com.selmerix.util.CommonUtils;

final class GroupRenameDialogListener implements DialogInterface.OnClickListener {
    private GroupItemClickListener owner;
    private FlaggedContact group;

    GroupRenameDialogListener(GroupItemClickListener owner, FlaggedContact group) {
        this.owner = owner;
        this.group = group;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                GroupManagerActivity managerActivity = owner.activity;
                CommonUtils.showEditDialog(managerActivity, R.string.rename_group_propt, new GroupRenameListener(managerActivity, group), 35);
                break;
            case 1:
                // This is the last case, so it needs no break; any other index matches no case and
                // does nothing.
                owner.activity.contactManager.deleteGroup(group.getId());
        }
    }
}
