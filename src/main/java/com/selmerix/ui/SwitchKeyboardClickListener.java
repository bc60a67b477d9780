package com.selmerix.ui;

import android.view.View;

/**
 * Switches the receiver input of the new-message screen between the built-in keypad and the
 * system keyboard.
 */
final class SwitchKeyboardClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    SwitchKeyboardClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NewMessageActivity.toggleKeyboard(activity);
    }
}
