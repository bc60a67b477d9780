/*
 * Opens the activity's new group dialog each time the attached view is clicked.
 */
package com.selmerix.ui;

import android.view.View;

final class GroupAddClickListener implements android.view.View.OnClickListener {
	private GroupListActivity activity;
	GroupAddClickListener(final GroupListActivity activity) {
	  this.activity=activity;	  
  }
	@Override
	public final void onClick(final View v) {
		activity.showNewGroupDialog();
	}
}
