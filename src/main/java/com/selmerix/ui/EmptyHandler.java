/*
 * Handler that ignores every message, so posting to it has no effect.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class EmptyHandler extends Handler {
    EmptyHandler() {
    }

    @Override
    public final void handleMessage(Message m) {
    }
}
