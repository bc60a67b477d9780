/*
 * Runs session status callbacks on a given looper. Messages 1401 to 1403 pass their String obj to
 * the listener's start, stop and error callbacks and then restart a 3 second tick, 1400 reports
 * that tick, and 1404 makes the owning session send a request with value 1.
 */
package com.selmerix.yms.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ControlMessageHandler extends Handler {
    private StatusListener listener;
    private BaseSession owner;

    ControlMessageHandler(BaseSession basesession, Looper looper,
                          StatusListener statuslistener) {
        super(looper);
        owner = basesession;
        listener = statuslistener;
    }

    /**
     * Drops any queued 1400 before posting a new one, so repeated status messages leave a single
     * tick, 3000 ms after the latest.
     */
    private void resetTimer() {
        owner.handler.removeMessages(1400);
        owner.handler.sendEmptyMessageDelayed(1400, 3000L);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // A tick does not re-arm itself; the next tick only follows another status message.
            case 1400:
                listener.onTick();
                break;

            case 1401:
                listener.onStart((String) message.obj);
                resetTimer();
                break;

            case 1402:
                listener.onStop((String) message.obj);
                resetTimer();
                break;

            case 1403:
                listener.onError((String) message.obj);
                resetTimer();
                break;

            case 1404:
                owner.sendRequest((short) 1);
                break;
        }
    }
}
