package com.selmerix.ui;

import java.util.TimerTask;

/**
 * Timer task that posts message 300 to the owner activity's handler.
 */
final class SendMessageTask extends TimerTask {

    /**
     * Message 300 is sent to `owner.activity.handler`.
     */
    private MessageTimerHost owner;

    SendMessageTask(MessageTimerHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // TimerTask runs on the timer's thread, so it posts to the handler instead of touching the
        // UI directly.
        owner.activity.handler.sendEmptyMessage(300);
    }
}
