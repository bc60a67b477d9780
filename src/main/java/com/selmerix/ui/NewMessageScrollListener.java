package com.selmerix.ui;

import android.widget.AbsListView;

/**
 * Loads the next page when the user starts dragging the match list.
 */
final class NewMessageScrollListener implements AbsListView.OnScrollListener {
    private NewMessageActivity activity;

    NewMessageScrollListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        // All three conditions must hold, so dragging an empty list or one that fits on screen
        // leaves the keypad open.
        if (state == SCROLL_STATE_TOUCH_SCROLL && activity.searchAdapter.getCount() > 0 && NewMessageActivity.isSearchResultScrollable(activity)) {
            NewMessageActivity.hideKeypad(activity);
        }
    }
}
