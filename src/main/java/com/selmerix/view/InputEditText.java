package com.selmerix.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * the input view in recipient input, can forward some key events to host
 * 
 */
public final class InputEditText extends EditText {

    private RecipientInputView host;

    public InputEditText(RecipientInputView recipientInputView, Context context) {
        super(context);
        this.host = recipientInputView;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // ENTER falls through to SPACE, so both commit the current input as a recipient.
        switch (keyCode) {
            // when SPACE or ENTER is clicked, add the input as a recipient
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
                String number = this.host.getInputText();
                this.host.addRecipient(number);
                return true;
            // when backspace is clicked and no character is input, delete last
            // recipient
            case KeyEvent.KEYCODE_DEL:
                String text = this.getText().toString();
                // Only an empty field turns backspace into moving focus onto the last recipient
                // chip.
                if (text.length() > 0) {
                    // the input is ok, pass to parent
                    return super.onKeyDown(keyCode, event);
                } else {
                    // no more character, then select the last recipient
                    this.host.focusLastReceiver();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
