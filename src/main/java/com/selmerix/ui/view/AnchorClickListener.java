package com.selmerix.ui.view;

import android.view.View;

/**
 * A tap on the collapsed header opens the side bar and slides it in.
 */
final class AnchorClickListener implements View.OnClickListener {
    private SideBarView sideBar;

    AnchorClickListener(SideBarView sideBar) {
        this.sideBar = sideBar;
    }

    @Override
    public final void onClick(View v) {
        if (sideBar.isAnimating()) {
            return;
        }
        sideBar.expand();
        sideBar.animateSlide(1);
    }
}
