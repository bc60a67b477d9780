package com.selmerix.view;

import android.os.Handler;
import android.os.Message;

/**
 * when a message is received, hide the hint
 * 
 */
final class HintHandler extends Handler {

    private PositionHint owner;

    HintHandler(PositionHint positionHint) {
        super();
        this.owner = positionHint;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.owner.hide();
    }

}
