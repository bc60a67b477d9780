package com.selmerix.ui.activity;

import java.util.TimerTask;

/**
 * Timer task that posts message 300 to the bubble's frame handler.
 */
final class SendMessageTask extends TimerTask {

    /**
     * Message 300 is sent to `owner.view.handler`.
     */
    private AnimationEndListener owner;

    SendMessageTask(AnimationEndListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // TimerTask runs on the timer's thread, so it posts to the handler instead of touching the
        // UI directly.
        owner.view.handler.sendEmptyMessage(300);
    }
}
