package com.selmerix.ui.activity;

import android.content.DialogInterface;

import com.selmerix.R;
import com.selmerix.data.Contact;

import java.util.List;

/** OK of the group dialog: the ticked groups become the contact's groups. */
final class GroupSelectListener implements DialogInterface.OnClickListener {
	private final ContactEditActivity activity;
	private final boolean[] checked;
	private final List groups;
	private final String[] names;

	GroupSelectListener(ContactEditActivity activity, boolean[] checked, List groups, String[] names) {
		this.activity = activity;
		this.checked = checked;
		this.groups = groups;
		this.names = names;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.groupIds.clear();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				activity.groupIds.add(Long.valueOf(((Contact) groups.get(i)).getId()));
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(names[i]);
			}
		}
		if (builder.length() == 0) {
			builder.append(activity.getString(R.string.group_none));
		}
		activity.groupNameView.setText(builder.toString());
		FieldItem item = (FieldItem) ((Section) activity.sections.get(ContactEditActivity.sectionIndex(activity, 20))).items.get(0);
		item.values.clear();
		item.values.add(builder.toString());
		activity.modified = true;
		activity.refreshList();
	}
}
