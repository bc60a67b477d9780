/*
 * Records the contact list's first visible row and scroll state in the activity. While the list is
 * moving and the sort mode is 1, it shows the first letter of the contact in the middle of the
 * visible rows in the index view, using skin colour 18.
 */
package com.selmerix.ui;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.selmerix.data.Contact;

final class ContactScrollListener implements AbsListView.OnScrollListener {
	private ContactListActivity activity;
	ContactScrollListener(ContactListActivity activity) { this.activity = activity;}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.firstVisiblePosition = firstVisibleItem;
		if (activity.scrollState != 0
				&& activity.sortMode == 1
				&& firstVisibleItem < activity.adapter.getCount()
				&& !activity.isFinishing()) {
			// Example: first visible row 10 with 7 rows on screen gives middle row 10 + 7 / 2 =
			// 13.
			int midItem = firstVisibleItem + visibleItemCount / 2;
			// The middle row can pass the end of the adapter near the bottom of the list, so it is
			// checked again.
			if (midItem >= 0 && midItem < activity.adapter.getCount()) {
				String name = ((Contact)activity.adapter.getItem(midItem)).getName();
				if (!TextUtils.isEmpty(name)) {
					String indexText = name.substring(0, 1);
					activity.indexView
							.setTextColor(activity.presenter.getSkinResources()
									.getColor(18));
					activity.indexView.show(indexText);
				}
			}
		}
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// onScroll reads this value, so the index letter only appears once a scroll has started,
		// not while idle at state 0.
		activity.scrollState = scrollState;
		activity.adapter.onScrollStateChanged(view, scrollState);
	}
}
