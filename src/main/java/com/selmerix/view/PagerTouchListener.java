package com.selmerix.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds touches to the pager's gesture detector; lifting the finger after a drag releases the
 * pager at that x, and lifting it without one clears the gesture state.
 */
final class PagerTouchListener implements View.OnTouchListener {
    private FirstPromptViewPager pager;

    PagerTouchListener(FirstPromptViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = pager.gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pager.dragging) {
                pager.release(event.getRawX());
            } else {
                pager.reset();
            }
        }
        return handled;
    }
}
