/*
 * While the contact pick list scrolls, shows the first letter of the contact at the middle of the
 * visible rows in the progress overlay, drawn in skin color 18.
 */
package com.selmerix.ui;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.selmerix.data.Contact;

final class SmsPickScrollListener implements AbsListView.OnScrollListener {
	private SmsPickContactActivity activity;

	SmsPickScrollListener(SmsPickContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// scrollPosition holds the last scroll state, so the overlay changes only while the list
		// is not idle (state 0).
		if (activity.scrollPosition != 0
				&& firstVisibleItem < activity.findListView().getCount()) {
			// Example: first visible row 10 with 7 rows visible gives center 13.
			int center = firstVisibleItem + (visibleItemCount / 2);
			if (center >= 0 && center < activity.findListView().getCount()) {
				String name = ((Contact) activity.contacts.get(center)).getName();
				// An empty or null name leaves the overlay text unchanged.
				if (!TextUtils.isEmpty(name)) {
					name = name.substring(0, 1);
					// show the first letter of the centered contact
					activity.progressOverlay.setTextColor(activity.presenter.getSkinResources().getColor(
							18));
					activity.progressOverlay.setText(name);
				}
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.scrollPosition = scrollState;
	}
}
