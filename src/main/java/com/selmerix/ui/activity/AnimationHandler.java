/*
 * Handler on a given looper that advances a message bubble by one precomputed frame for each
 * message 300. It applies the next Bounds to the bubble's layout, updates the root view and counts
 * the frame. Once all frames are used, it cancels the timer and tells the activity the send has
 * finished.
 */
package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AnimationHandler extends Handler {

    private MessageBubble view;

    AnimationHandler(MessageBubble view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

        case 300: {
            // step through the precomputed frames, then stop the timer
            if (view.pendingFrames <= view.frames.size() - 1) {
                Bounds bounds = (Bounds) view.frames.get(view.pendingFrames);
                MessageBubble.updateBounds(view, bounds);
                // This runs after updateBounds, so the layout update uses the bounds just applied.
                view.rootView.updateViewLayout(view, view.layoutParams);
                view.pendingFrames++;
            } else {
                view.cancelTimer();
                // The bubble has arrived: the screen ends the send.
                view.activity.onSendFinished();
            }
        }
            break;
        }
    }
}
