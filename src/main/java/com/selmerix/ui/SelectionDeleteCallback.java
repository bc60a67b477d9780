/*
 * On confirm, shows the activity's progress dialog, deletes the contact ids held in value while
 * reporting through a ProgressListener, and then ends selection mode.
 */
package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;

final class SelectionDeleteCallback extends ProgressHost {
	final ContactListActivity activity;
	final String name;

	SelectionDeleteCallback(
            final ContactListActivity activity, final Object selection,
            final String name) {
	    super(activity, selection, name);
	    this.activity = activity;
	    this.name = name;
    }

	@Override
	public final void onConfirm(boolean confirm) {
		if(confirm){
			activity.progressDialog.show();
			// value must be a long array of contact ids, or the cast fails.
			activity.contactManager.deleteContacts((long[]) value,new ProgressListener(this));
			activity.endSelection();
		}
	}
}
