/*
 * Scroll listener that, on each scroll-state change, first updates the activity's visible range
 * and then passes the state change to the adapter. Per-frame scroll events are ignored.
 */
package com.selmerix.ui;

import android.widget.AbsListView;

final class FavScrollListener implements AbsListView.OnScrollListener {
    private FavActivity activity;

    FavScrollListener(FavActivity a) {
        this.activity = a;
    }

    @Override
    public final void onScroll(AbsListView view, int first, int visible, int total) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        this.activity.updateVisibleRange();
        this.activity.adapter.onScrollStateChanged(view, state);
    }
}
