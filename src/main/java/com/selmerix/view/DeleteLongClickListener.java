package com.selmerix.view;

import android.view.View;

/**
 * long click on delete to clear all input
 * 
 */
final class DeleteLongClickListener implements View.OnLongClickListener {

    private DialKeypad keypad;

    DeleteLongClickListener(DialKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.keypad.listener.onClearAll();
        return true;
    }

}
