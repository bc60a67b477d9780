/*
 * When the watched view gains focus, posts message 0 to the host's handler after 10 ms; that
 * message refreshes the host's views and passes its input field to onViewLongClick.
 */
package com.selmerix.view;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {

    private RecipientInputView host;

    FocusChangeListener(RecipientInputView host) {
        super();
        this.host = host;
    }

    @Override
    public final void onFocusChange(View view, boolean focusIn) {
        if (focusIn) {
            this.host.handler.sendEmptyMessageDelayed(0, 10);
        }
    }

}
