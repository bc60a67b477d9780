package com.selmerix.view;

import android.os.Handler;
import android.os.Message;

/**
 * Settles FirstPromptViewPager after a release. Each message 150 carries the last finger x; the
 * handler moves it one step, either on to the full page width (the turn goes on in the scroll
 * direction) or back to the start (the release flipped the swipe direction), and resets the
 * pager at the end.
 */
final class PagerHandler extends Handler {
    private static final int STEPS = 8;
    private static final int DELAY = 16;

    private FirstPromptViewPager pager;

    PagerHandler(FirstPromptViewPager pager) {
        super();
        this.pager = pager;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 150) {
            return;
        }
        float step = Math.max(1, pager.pagerWidth / STEPS);
        boolean forward = pager.swipeDirection == pager.scrollDirection;
        float offset = forward ? pager.dragOffset + step : pager.dragOffset - step;
        boolean done = false;
        if (offset >= pager.pagerWidth) {
            offset = pager.pagerWidth;
            done = true;
        } else if (offset <= 0) {
            offset = 0;
            done = true;
        }
        float x = pager.scrollDirection == PagerDirection.NEXT ? pager.downX - offset
                : pager.downX + offset;
        if (pager.dragging) {
            pager.drag(x);
        }
        if (done || !pager.dragging) {
            pager.reset();
            return;
        }
        Message next = Message.obtain();
        next.what = 150;
        next.obj = x;
        sendMessageDelayed(next, DELAY);
    }
}
