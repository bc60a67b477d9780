/*
 * Asks the adapter's activity to confirm deleting the message given at construction when the
 * attached view is clicked.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.BaseMessage;

final class UnreadContentClickListener implements View.OnClickListener {
	private UnreadListAdapter adapter;
	private BaseMessage message;
	UnreadContentClickListener(UnreadListAdapter adapter, BaseMessage message) {
		this.adapter = adapter;
		this.message = message;
	}
	
	@Override
	public void onClick(View v) {
		this.adapter.activity.confirmDelete(message);
	}
}
