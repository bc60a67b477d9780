/*
 * Animation listener that ends an expand. If the activity was expanding, the animated row becomes
 * the expanded row and the adapter redraws, so the list shows the new state only after the motion
 * ends. The expanding flag is cleared either way.
 */
package com.selmerix.ui;

import android.view.animation.Animation;

final class ExpandRefreshAnimListener implements Animation.AnimationListener {
    private ExpandListActivity activity;

    ExpandRefreshAnimListener(ExpandListActivity a) {
        this.activity = a;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.activity.isExpanding) {
            this.activity.expandedPosition = this.activity.animatedPosition;
            this.activity.adapter.notifyDataSetChanged();
        }
        this.activity.isExpanding = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
