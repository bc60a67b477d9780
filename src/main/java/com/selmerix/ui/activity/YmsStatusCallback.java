package com.selmerix.ui.activity;

/**
 * The recipient's YMS state: on refresh the send buttons and header follow it.
 */
final class YmsStatusCallback {
    private final MessageActivity activity;

    YmsStatusCallback(MessageActivity activity) {
        this.activity = activity;
    }

    void refresh() {
        activity.updateSendButtons();
    }
}
