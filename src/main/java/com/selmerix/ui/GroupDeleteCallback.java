/*
 * Deletes the group given at construction once the confirmation dialog answers yes; a no answer
 * leaves the group in place.
 */
package com.selmerix.ui;

import com.selmerix.data.FlaggedContact;
import com.selmerix.util.BooleanClickListener;

final class GroupDeleteCallback extends BooleanClickListener {
	private GroupListActivity activity;
	private FlaggedContact group;

	GroupDeleteCallback(GroupListActivity activity, FlaggedContact group) {
		super();
		this.activity=activity;
		this.group=group;
	}

	@Override
	public final void onConfirm(boolean confirm) {
		if (confirm) {
			// Only the group's id is passed on, read at confirm time.
			GroupListActivity.deleteGroup(activity, group.getId());
		}
	}
}
