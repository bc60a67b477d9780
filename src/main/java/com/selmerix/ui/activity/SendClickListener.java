package com.selmerix.ui.activity;

import android.app.AlertDialog;
import android.view.View;

import com.selmerix.R;

/**
 * Send: with both cards ready the user picks the SIM, else the text goes out at once.
 */
final class SendClickListener implements View.OnClickListener {
    private final MessageActivity activity;
    private final boolean sim2Ready;
    private final boolean sim1Ready;

    SendClickListener(MessageActivity activity, boolean sim2Ready, boolean sim1Ready) {
        this.activity = activity;
        this.sim2Ready = sim2Ready;
        this.sim1Ready = sim1Ready;
    }

    @Override
    public void onClick(View view) {
        if (sim1Ready && sim2Ready) {
            new AlertDialog.Builder(activity).setTitle(R.string.dialog_title)
                    .setItems(R.array.simcard, new SendSimChoiceListener(activity)).create().show();
        } else {
            MessageActivity.sendMessageOf(activity, null);
        }
    }
}
