package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.BaseMessage;

/**
 * Click listener for the unstar button on a starred-SMS row. Delegates
 * to {@code FavSmsActivity.unstarMessage}.
 */
final class FavSmsUnstarListener implements View.OnClickListener {

    private FavSmsAdapter adapter;
    private BaseMessage message;

    FavSmsUnstarListener(FavSmsAdapter adapter, BaseMessage message) {
        this.adapter = adapter;
        // This is the message from the row bind that created this listener; the activity unstars
        // this exact message.
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.unstarMessage(message);
    }
}
