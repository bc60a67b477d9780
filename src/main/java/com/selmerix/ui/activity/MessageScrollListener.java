package com.selmerix.ui.activity;

import android.widget.AbsListView;

/**
 * Keeps the list's scroll state on the screen.
 */
final class MessageScrollListener implements AbsListView.OnScrollListener {
    private final MessageActivity activity;

    MessageScrollListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
