package com.selmerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * File transfer progress: a change redraws the rows, a finish reloads the thread.
 */
final class TransferStateReceiver extends BroadcastReceiver {
    private final MessageActivity activity;

    TransferStateReceiver(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action.file.transfer.state.finish".equals(intent.getAction())) {
            activity.reloadMessages(false);
        } else if (activity.messageAdapter != null) {
            activity.messageAdapter.notifyDataSetChanged();
        }
    }
}
