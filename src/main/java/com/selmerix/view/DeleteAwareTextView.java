/*
 * A text view used inside a RecipientInputView that turns the backspace key into removal of
 * whichever recipient the host reports as focused, and leaves every other key to normal TextView
 * handling.
 */
package com.selmerix.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

public final class DeleteAwareTextView extends TextView {

    private RecipientInputView host;

    public DeleteAwareTextView(RecipientInputView host, Context context) {
        super(context);

        this.host = host;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for backspace consumes the key, so it does not reach the TextView default
        // handling.
        boolean processed = false;
        switch (keyCode) {
            // if backspace is clicked, delete the recipient that is focused
            case KeyEvent.KEYCODE_DEL:
                int index = this.host.getFocusedIndex();
                this.host.removeReceiver(index);
                processed = true;
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }

        return processed;
    }

}
