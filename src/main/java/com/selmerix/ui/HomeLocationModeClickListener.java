/*
 * Opens the home location display mode dialog for the owning adapter's activity each time the
 * attached view is clicked.
 */
package com.selmerix.ui;

import android.view.View;

final class HomeLocationModeClickListener implements android.view.View.OnClickListener {
	private HomeLocationAdapter owner;
	HomeLocationModeClickListener(HomeLocationAdapter homeLocationAdapter) {
	    owner=homeLocationAdapter;
    }
	
	@Override
	public final void onClick(View v) {
		HomeLocationActivity.showDisplayModeDialog(owner.activity);
	}
}
