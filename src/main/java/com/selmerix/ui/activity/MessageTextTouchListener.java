package com.selmerix.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the reply box go to the popup's own touch handling, which types into it unless a
 * swipe is under way.
 */
final class MessageTextTouchListener implements View.OnTouchListener {
    private SmsPopupActivity popup;

    MessageTextTouchListener(SmsPopupActivity popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return popup.onTouch(v, event);
    }
}
