/*
 * Turns the group list's vertical scroll bar on each time the scroll state changes.
 */
package com.selmerix.ui;

import android.widget.AbsListView;

final class GroupListScrollListener implements AbsListView.OnScrollListener {
	private GroupListActivity activity;
	GroupListScrollListener(GroupListActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem,
											final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		activity.groupListView.setVerticalScrollBarEnabled(true);
	}
}
