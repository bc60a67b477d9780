package com.selmerix.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for the input field: hides the face panel and lets the field handle the touch.
 */
final class GroupInputTouchListener implements View.OnTouchListener {
    private YmsGroupMessageActivity activity;

    GroupInputTouchListener(YmsGroupMessageActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        this.activity.refresh();
        // Returning false lets the input field take focus and the keyboard as usual.
        return false;
    }
}
