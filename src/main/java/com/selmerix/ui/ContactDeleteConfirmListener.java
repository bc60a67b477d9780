/*
 * Confirms a dialog by collecting the ids of the checked contact rows and passing them, with the
 * activity's current selection as group ids, to the contact manager: addMembers on the ungrouped
 * screen, otherwise moveContacts together with the current group id. Afterwards it refetches the
 * current group's contacts when inside a group, refreshes the list and, if reload is set, leaves
 * selection mode.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.FlaggedContact;

import java.util.ArrayList;

final class ContactDeleteConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	private ContactListActivity activity;
	private boolean[] selected;
	private ArrayList contacts;
	private boolean ungrouped;
	private boolean reload;
	ContactDeleteConfirmListener(ContactListActivity activity,final boolean selected[], ArrayList contacts, boolean ungrouped, boolean reload) {
	    this.activity=activity;
	    this.selected=selected;
	    this.contacts=contacts;
	    this.ungrouped=ungrouped;
	    this.reload=reload;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		long[] group=activity.selection.toLongArray();
		boolean flag = false;
		// Unchecked rows become -1 so indexes still line up with contacts, e.g. selected
		// {true,false} gives {id0,-1}.
		long[] delId= new long[selected.length];
		for (int i = 0; i < delId.length; i++) {
			if (selected[i]) {
				flag = true;
				delId[i]=((FlaggedContact) contacts.get(i)).getId();
			} else {
				delId[i]=-1;
			}
		}
		// When no row is checked, nothing is sent to the manager and the list is not refreshed.
		if (flag) {
			if (ungrouped) {//是未分组界面
				activity.contactManager
						.addMembers(delId,group);
			} else {
				activity.contactManager.moveContacts(delId,group,activity.currentGroupId);
			}
			if (activity.isInGroup()) {
				activity.contactManager.getGroupContacts(activity.currentGroupId, true);
			}
			activity.updateList();
			if(reload){
				activity.endSelection();
			}
		}
	}
}
