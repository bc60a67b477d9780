/*
 * Tab widget that ignores out-of-range tab indexes and remembers the last accepted one, then
 * forwards focus changes only while that index is within the current child count.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class MainTabWidget extends TabWidget {
	/**
	 * 当前选中的标签索引
	 */
	private int currentTab = 0;

	public MainTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 仅在索引有效时切换当前标签
	 */
	@Override
	public void setCurrentTab(int index) {
		if (index < 0 || index >= getTabCount()) {
			return;
		}
		super.setCurrentTab(index);
		currentTab = index;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (currentTab < 0) {
			return;
		}
		// Guards against the child count dropping to or below the remembered index, for example
		// after tabs are removed.
		if (currentTab >= getChildCount()) {
			return;
		}
		super.onFocusChange(v, hasFocus);
	}
}
