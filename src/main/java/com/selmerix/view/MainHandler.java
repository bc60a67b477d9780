/*
 * Runs deferred work for a RecipientInputView by message code. Code 0 refreshes its views and
 * passes the input field to the callback's onViewLongClick, and 1 only refreshes. Code 2 limits
 * the recipient scroll area to three rows.
 */
package com.selmerix.view;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

final class MainHandler extends Handler {

    private RecipientInputView host;

    MainHandler(RecipientInputView host) {
        super();

        this.host = host;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.host.refreshViews();
            this.host.callback.onViewLongClick(this.host.inputField);
        } else if (msg.what == 1) {
            this.host.refreshViews();
        } else if (msg.what == 2) {

            String widths = "area width3 = " + this.host.receiverArea.getWidth();

            int lines = this.host.receiverArea.getMeasuredHeight();
            LinearLayout firstChild = (LinearLayout)this.host.scrollView.getParent();
            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams)this.host.scrollView.getLayoutParams();
            // With rowHeight 40, a measured area of 150 is at least 120, so the scroll view is
            // fixed at 120; an area of 100 lets it wrap its content.
            if (lines >= this.host.rowHeight * 3) {
                childParams.height = this.host.rowHeight * 3;
            } else {
                childParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            firstChild.updateViewLayout(this.host.scrollView, childParams);

            widths = "area width4 = " + this.host.receiverArea.getWidth();
        }

        return;
    }
}
