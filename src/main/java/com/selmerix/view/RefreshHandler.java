/*
 * Calls refresh() on its KeyboardController for every message it receives, whatever the code.
 */
package com.selmerix.view;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    private KeyboardController owner;

    RefreshHandler(KeyboardController keyboard) {
        super();
        this.owner = keyboard;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.owner.refresh();
    }

}
