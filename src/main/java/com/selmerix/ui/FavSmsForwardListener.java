package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.BaseMessage;

/**
 * Click listener for the forward button on a starred-SMS row. Delegates
 * to {@code FavSmsActivity.forwardMessage}.
 */
final class FavSmsForwardListener implements View.OnClickListener {

    private FavSmsAdapter adapter;
    private BaseMessage message;

    FavSmsForwardListener(FavSmsAdapter adapter, BaseMessage message) {
        this.adapter = adapter;
        // This is the message from the row bind that created this listener.
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.forwardMessage(message);
    }
}
