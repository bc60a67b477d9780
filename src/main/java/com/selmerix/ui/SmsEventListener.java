/*
 * SMS event listener that overrides the send, receive and delivery callbacks. Each callback builds
 * a text line from its code and arguments, and none of them changes any state.
 */
package com.selmerix.ui;

import com.selmerix.contacts.SmsListener;

final class SmsEventListener extends SmsListener {

    @Override
    public final void onSmsSend(int code, long first, long second, String detail) {
        String sendLog = "onSmsSend(" + code + "): " + first + ", " + second + ", " + detail;
    }

    @Override
    public final void onSmsReceived(int code, String detail) {
        String receiveLog = "onSmsReceived(" + code + "): " + "0" + ", " + detail;
    }

    @Override
    public final void onDelivered(int code, long first, long second, String detail) {
        String deliveryLog = "onDelivered(" + code + "): " + first + ", " + second + ", " + detail;
    }
}
