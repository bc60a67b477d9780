/*
 * Handler that, on any message, redraws every grid item in the activity's stored range and then
 * removes the drag view.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class FavUpdateHandler extends Handler {
    private FavActivity activity;

    FavUpdateHandler(FavActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The range ends may come in either order; for example, rangeStart 5 and rangeEnd 2 give s
        // 2 and e 5.
        int s = Math.min(this.activity.rangeStart, this.activity.rangeEnd);
        int e = Math.max(this.activity.rangeStart, this.activity.rangeEnd);
        // If the range reaches outside items, nothing is redrawn and the drag view stays.
        if (s >= 0 && e < this.activity.items.size()) {
            for (int i = s; i <= e; i++) {
                this.activity.adapter.getView(i, this.activity.grid.getChildAt(i - this.activity.grid.getFirstVisiblePosition()), null);
            }
            this.activity.removeDragView();
        }
    }
}
