/*
 * When an animation it listens to ends, it prepares a message bubble's next stage. It rebuilds the
 * frame list and resets the frame counter. It then sets up a 500 ms upward translation by the
 * entry height as the message list's layout animation. Finally it starts a timer task every 10 ms
 * that drives the frames, and makes the bubble visible.
 */
package com.selmerix.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import java.util.Timer;

final class AnimationEndListener  implements Animation.AnimationListener {

    final MessageBubble view;

    AnimationEndListener(MessageBubble view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.frames = MessageBubble.buildFrames(view);
        // The counter is reset after buildFrames, so stepping starts at the first of the new
        // frames.
        MessageBubble.resetPendingFrames(view);
        view.fadeAnimationSet = new AnimationSet(true);
        // The translation moves from 0 to minus entryHeight on the y axis, and fillAfter keeps the
        // list at the end position.
        view.animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -view.entryHeight);
        view.animation.setDuration(500);
        view.animation.setAnimationListener(view.moveListener);
        view.animation.setFillAfter(true);
        view.fadeAnimationSet.addAnimation(view.animation);
        // Clearing scheduled lets AnimationStartListener post message 132 again on its next
        // animation end.
        view.scheduled = false;
        // A delay of 0 makes all list children start the animation together.
        view.layoutAnimation = new LayoutAnimationController(view.fadeAnimationSet, 0);
        view.activity.messageList.setLayoutAnimation(view.layoutAnimation);
        view.timer = new Timer("msg animation timer");
        // The task starts at once and repeats every 10 ms on the timer's own thread; the timer is
        // stored on the bubble so it can be cancelled later.
        view.timer.schedule(new SendMessageTask(this), 0, 10);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
