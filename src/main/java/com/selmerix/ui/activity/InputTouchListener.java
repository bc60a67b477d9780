package com.selmerix.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the input closes the face panel; the touch still reaches the input.
 */
final class InputTouchListener implements View.OnTouchListener {
    private final MessageActivity activity;

    InputTouchListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.faceArea != null
                && activity.faceArea.getVisibility() == View.VISIBLE) {
            activity.faceArea.show(false);
        }
        return false;
    }
}
