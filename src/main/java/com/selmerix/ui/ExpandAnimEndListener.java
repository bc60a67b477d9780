/*
 * Animation listener that ends a collapse. If the activity was collapsing when the animation ends,
 * it sends its handler an empty message one millisecond later. In every case it then clears the
 * collapsing flag.
 */
package com.selmerix.ui;

import android.view.animation.Animation;

final class ExpandAnimEndListener implements Animation.AnimationListener {
    private ExpandListActivity activity;

    ExpandAnimEndListener(ExpandListActivity a) {
        this.activity = a;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.activity.isCollapsing) {
            this.activity.handler.sendEmptyMessageDelayed(0, 1);
        }
        this.activity.isCollapsing = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
