/*
 * Touch listener that feeds every event to the activity's gesture detector and disables the menu
 * helper.
 */
package com.selmerix.ui;

import android.view.MotionEvent;
import android.view.View;

final class GroupMessageTouchListener implements View.OnTouchListener {
    private YmsGroupMessageActivity activity;

    GroupMessageTouchListener(YmsGroupMessageActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        this.activity.gestureDetector.onTouchEvent(e);
        this.activity.menuHelper.setEnabled(false);
        // Returning true consumes the event, so the view's own touch handling never runs.
        return true;
    }
}
