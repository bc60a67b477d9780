package com.selmerix.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.util.BooleanClickListener;

/** OK of the new-group name dialog: creates the group and puts the contact in it. */
final class NewGroupListener extends BooleanClickListener {
	private final ContactEditActivity activity;

	NewGroupListener(ContactEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			EditText edit = (EditText) ((View) value).findViewById(R.id.ipcall_manuelly_edit);
			ContactEditActivity.addNewGroup(activity, edit.getText().toString().trim());
		}
	}
}
