package com.selmerix.ui.view;

import android.os.Handler;
import android.os.Message;

/**
 * Runs when a touch on the side bar has been held for the long-press timeout: the group row under
 * the touch point becomes the side bar's selected position.
 */
final class DelayHandler extends Handler {
    private SideBarView sideBar;

    DelayHandler(SideBarView sideBar) {
        super();
        this.sideBar = sideBar;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (sideBar.locked) {
            return;
        }
        sideBar.selectedPosition = SideBarView.findPositionAt(sideBar, sideBar.touchX, sideBar.touchY);
    }
}
