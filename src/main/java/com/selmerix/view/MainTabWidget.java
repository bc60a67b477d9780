/*
 * Tab strip that ignores out-of-range tab indices and only passes focus changes on while its
 * remembered current index points at an existing child.
 */
package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class MainTabWidget extends TabWidget {
	private int currentTab;

	public MainTabWidget(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		currentTab = 0;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (currentTab >= 0 && currentTab < getChildCount())
			super.onFocusChange(view, hasFocus);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setCurrentTab(int index) {
		// An index below 0 or at least the tab count is dropped, leaving the shown tab and
		// currentTab unchanged.
		if (index >= 0 && index < getTabCount()) {
			super.setCurrentTab(index);
			currentTab = index;
		}
	}
}
