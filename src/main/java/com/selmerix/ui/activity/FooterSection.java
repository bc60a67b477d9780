package com.selmerix.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.GroupRingtoneStore;
import com.selmerix.data.Contact;
import com.selmerix.view.BaseContentAdapter;

import java.util.List;

/**
 * The last rows: the contact's groups (tap: group dialog) and ringtone (tap: system ringtone
 * picker, request 1).
 */
final class FooterSection extends BaseContentAdapter implements View.OnClickListener {
	private final ContactEditActivity activity;

	FooterSection(ContactEditActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return 2;
	}

	@Override
	public View createView(int position) {
		View view = activity.inflater.inflate(R.layout.cedit_row, null);
		TextView label = (TextView) view.findViewById(R.id.cedit_label);
		TextView value = (TextView) view.findViewById(R.id.cedit_value);
		if (position == 0) {
			label.setText(R.string.cedit_groups);
			value.setText(groupNames());
			activity.groupNameView = value;
		} else {
			label.setText(R.string.cedit_ringtone);
			value.setText(activity.ringtoneStore.getRingtoneTitle(ringtone()));
			activity.ringtoneNameView = value;
		}
		view.setId(position == 0 ? R.id.cedit_groups_row : R.id.cedit_ringtone_row);
		view.setOnClickListener(this);
		return view;
	}

	private String ringtone() {
		Section section = (Section) activity.sections.get(ContactEditActivity.sectionIndex(activity, 21));
		return (String) ((FieldItem) section.items.get(0)).values.get(0);
	}

	/** The names of the groups in groupIds, comma separated, or "none". */
	private String groupNames() {
		StringBuilder builder = new StringBuilder();
		List groups = ContactRepository.getInstance(activity).getGroups(false);
		for (int i = 0; i < groups.size(); i++) {
			Contact group = (Contact) groups.get(i);
			if (activity.groupIds.contains(Long.valueOf(group.getId()))) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(group.getName());
			}
		}
		if (builder.length() == 0) {
			builder.append(activity.getString(R.string.group_none));
		}
		return builder.toString();
	}

	public void onClick(View view) {
		if (view.getId() == R.id.cedit_groups_row) {
			ContactEditActivity.showGroupDialog(activity);
		} else {
			activity.startActivityForResult(GroupRingtoneStore.buildPickerIntent(ringtone()), 1);
		}
	}
}
