/*
 * Keeps an AlertDialog's positive button enabled only while every watched EditText holds at least
 * one character, and rechecks after each text change in any of them.
 */
package com.selmerix.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * watch all fields EditText, if any field is blank, positive button is disabled
 */
public final class DialogInputWatcher implements TextWatcher {

    private EditText[] inputs;
    private AlertDialog dialog;

    public DialogInputWatcher(AlertDialog dialog, EditText[] inputs) {
        super();

        this.dialog = dialog;
        this.inputs = inputs;
        for (EditText text : this.inputs) {
            text.addTextChangedListener(this);
        }
    }

    private void updateButton() {
        // With an empty inputs array the loop never runs and the button stays enabled.
        boolean enable = true;
        for (EditText input : this.inputs) {
            if (input.getText().length() == 0) {
                enable = false;
                break;
            }
        }

        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
    }

    /**
     * show the dialog, then update the positive button state
     */
    public final void show() {
        // The dialog is shown first because AlertDialog.getButton returns null until the dialog
        // has been created, so updating before show() would fail.
        this.dialog.show();
        this.updateButton();
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.updateButton();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
