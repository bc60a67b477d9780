package com.selmerix.ui;

import android.widget.AbsListView;

/** Keeps the first row shown, so a rebuilt merge list scrolls back to it. */
final class MergeScrollListener implements AbsListView.OnScrollListener {
    private final SelectMergeAccountActivity activity;

    MergeScrollListener(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.selection = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
