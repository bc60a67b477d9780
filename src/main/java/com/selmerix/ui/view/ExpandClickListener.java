package com.selmerix.ui.view;

import android.view.View;

/**
 * A tap on the expanded header slides the side bar out; it collapses when the slide ends.
 */
final class ExpandClickListener implements View.OnClickListener {
    private SideBarView sideBar;

    ExpandClickListener(SideBarView sideBar) {
        this.sideBar = sideBar;
    }

    @Override
    public final void onClick(View v) {
        sideBar.animateSlide(2);
    }
}
