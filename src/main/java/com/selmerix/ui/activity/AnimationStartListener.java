/*
 * Animation listener that clears the message input when the animation starts, and when it ends
 * posts message 132 to the activity's handler after 10 ms.
 */
package com.selmerix.ui.activity;

import android.view.animation.Animation;

final class AnimationStartListener implements Animation.AnimationListener {

    private MessageBubble view;

    AnimationStartListener(MessageBubble view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The scheduled flag lets this listener post only once until AnimationEndListener clears
        // the flag.
        if (!view.scheduled) {
            view.scheduled = true;
            view.activity.messageHandler.sendEmptyMessageDelayed(132, 10);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.activity.messageInput.setText("");
    }
}
