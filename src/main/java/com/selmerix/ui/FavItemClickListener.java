/*
 * Opens the item at the position fixed when the listener was built, so a row reused for another
 * position needs a new listener.
 */
package com.selmerix.ui;

import android.view.View;

final class FavItemClickListener implements View.OnClickListener {
	private UnreadListAdapter adapter;
	private int position;
	FavItemClickListener(UnreadListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		this.adapter.activity.openItem(position);
	}

}
