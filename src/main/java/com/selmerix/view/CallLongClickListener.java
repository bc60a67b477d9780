package com.selmerix.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * the long click listener of '0' when input string to dial in keyboard
 * 
 */
final class CallLongClickListener implements View.OnLongClickListener {

    private DialKeypad keypad;

    CallLongClickListener(DialKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.keypad.listener.onKey(KeyEvent.KEYCODE_PLUS);
        return true;
    }
}
