/*
 * Scroll listener that loads older messages when the list reaches its top and the thread holds
 * more messages than are loaded. The activity's scrollState field is a gate, not a copy of the
 * list state: an idle list stores TOUCH_SCROLL and a moving list stores IDLE. A load starts only
 * while the field is IDLE and then sets it back, so one pass to the top during a scroll starts one
 * load.
 */
package com.selmerix.ui.activity;

import android.widget.AbsListView;

final class MessageScrollListener implements AbsListView.OnScrollListener {

    private MessageActivity activity;

    MessageScrollListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 20 of 50 loaded can trigger a load, while 50 of 50, nothing loaded, or no
        // thread does nothing.
        if (activity.thread!=null && activity.messages.size() > 0 && activity.messages.size() < activity.thread.getMessageCount()) {
            if (firstVisibleItem == 0 ) {
                if (activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    activity.reloadMessages(false);
                    activity.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            activity.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            // Going idle schedules a scroll action through the activity.
            activity.scheduleScroll();
        }else {
            activity.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            // Moving again removes any pending message 0 from scrollHandler.
            activity.scrollHandler.removeMessages(0);
        }
   }
}
