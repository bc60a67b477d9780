package com.selmerix.ui.activity;

import android.view.View;

import com.selmerix.util.BitmapUtils;
import com.selmerix.view.BaseContentAdapter;

/** An empty row that keeps the last rows clear of the button bar. */
final class SpacerSection extends BaseContentAdapter {
	private final ContactEditActivity activity;

	SpacerSection(ContactEditActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return 1;
	}

	@Override
	public View createView(int position) {
		View view = new View(activity);
		view.setMinimumHeight(BitmapUtils.dipToPx(activity, 8.0F));
		return view;
	}
}
