/*
 * Gives each tab a new, empty view that fills its parent, whatever the tag, so the tab host always
 * gets content that draws nothing itself.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

final class InitTabContentFactory implements TabHost.TabContentFactory {
	private InitActivity activity;
	InitTabContentFactory(InitActivity activity) {
		this.activity = activity;
	}
	@Override
	public View createTabContent(String tag) {
        View v = new View(activity);
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return v;
    }
}
