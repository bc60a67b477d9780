/*
 * Click listener bound to one message. When clicked, it opens that message's thread from the
 * adapter's activity, using the thread id of the captured message.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;

final class FavSmsReplyClickListener implements View.OnClickListener {
    private FavSmsAdapter owner;
    private BaseMessage item;

    FavSmsReplyClickListener(FavSmsAdapter a, BaseMessage b) {
        this.owner = a;
        this.item = b;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.openMessage(this.owner.activity, this.item.getThreadId());
    }
}
