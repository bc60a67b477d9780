/*
 * Drives the rename group dialog: the dialog's text field is prefilled with the group's current
 * name, and on confirm the new name goes to the contact manager, whose status decides between
 * reloading the groups and showing an error toast.
 */
package com.selmerix.ui;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.view.EditTextView;

final class GroupRenameCallback extends BooleanClickListener {
	private GroupListActivity activity;
	private FlaggedContact group;

	GroupRenameCallback(final GroupListActivity activity,FlaggedContact group) {
		super();
		this.activity=activity;
		this.group=group;
	}

	@Override
	public final void setValue(final Object obj) {
		super.setValue(obj);
		// The prefill runs only when both a group and an input view are present.
		if (group != null && obj != null) {
			((EditTextView) value).setText(group.getName());
		}
	}

	@Override
	public final void onConfirm(final boolean confirm) {
		if (confirm) {
			String name = ((EditTextView) value).getInputText();

			int status = activity.contactManager.renameGroup(group.getId(), name);
			// Status 0 reloads the group list; -1 shows the rename error, and any other nonzero
			// status shows the create group error.
			if (status == 0) {
				activity.reloadGroups();
			} else {
				Toast
						.makeText(activity,
								(status == -1) ? R.string.warning_rename_group_err
										: R.string.warning_create_group_err,
								Toast.LENGTH_LONG).show();
			}
		}
	}
}
