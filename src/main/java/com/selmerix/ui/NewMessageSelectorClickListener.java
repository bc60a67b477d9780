/*
 * Click listener that calls setReceiverDisplay(true) on the new-message activity, the same call
 * NewMessageConfirmClickListener makes.
 */
package com.selmerix.ui;

import android.view.View;

final class NewMessageSelectorClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    NewMessageSelectorClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setReceiverDisplay(true);
    }
}
