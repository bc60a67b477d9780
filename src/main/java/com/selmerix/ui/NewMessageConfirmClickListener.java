/*
 * Click listener that calls setReceiverDisplay(true) on the new-message activity, the same call
 * NewMessageSelectorClickListener makes.
 */
package com.selmerix.ui;

import android.view.View;

final class NewMessageConfirmClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    NewMessageConfirmClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setReceiverDisplay(true);
    }
}
