package com.selmerix.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the tab bar go to the main screen too, so a slide can start there.
 */
final class TabTouchListener implements View.OnTouchListener {
	private MainActivity activity;

	TabTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.onTouch(v, event);
	}
}
