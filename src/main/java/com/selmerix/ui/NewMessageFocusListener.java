/*
 * Focus handler for the new-message screen. Gaining focus clears the content editor's hint, hides
 * the keypad and calls setReceiverDisplay(false). Losing focus puts the prompt hint back and hides
 * the keyboard.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.R;
import com.selmerix.util.SystemUtils;

final class NewMessageFocusListener implements View.OnFocusChangeListener {
    private NewMessageActivity activity;

    NewMessageFocusListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The hint is emptied on every focus gain, so the blank check on focus loss is the
            // only place it comes back.
            activity.contentEditor.setHint("");
            NewMessageActivity.hideKeypad(activity);
            activity.setReceiverDisplay(false);
        } else {
            // The hint returns and the keyboard hides only when the field was left empty.
            if (activity.contentEditor.isBlank()) {
                activity.contentEditor.setHint(activity.getString(R.string.editor_prpt_new_sms));
                SystemUtils.hideKeyboard(view);
            }
        }
    }

}
