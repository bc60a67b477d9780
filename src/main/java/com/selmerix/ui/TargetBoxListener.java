/*
 * Status listener for the chat partner of a message screen. Each tick refreshes the online state.
 * The start, stop and error events each show a status line made of the conversation name followed
 * by a fixed state string: closing for start, opening for stop and typing for error.
 */
package com.selmerix.ui;

import com.selmerix.R;
import com.selmerix.yms.connection.StatusListener;

final class TargetBoxListener implements StatusListener {

    private MessageActivity activity;

    TargetBoxListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick() {
        activity.refreshOnlineState();
    }

    @Override
    public void onStart(String message) {
        String log = "onTargetBoxClose " + message;
        // The message passed in is not part of the displayed text; only the conversation name and
        // a string resource make up the status line.
        activity.showTargetStatus(activity.conversation.getName() + " " + activity.getString(
            R.string.yms_state_is_closing));
    }

    @Override
    public void onStop(String message) {
        String log = "onTargetBoxOpen " + message;
        activity.showTargetStatus(activity.conversation.getName() + " " + activity.getString(
            R.string.yms_state_is_opening));
    }

    @Override
    public void onError(String error) {
        String log = "onTargetTyping " + error;
        activity.showTargetStatus(activity.conversation.getName() + " " + activity.getString(
            R.string.yms_state_is_typing));
    }
}
