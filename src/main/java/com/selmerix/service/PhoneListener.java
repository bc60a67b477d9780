/*
 * Drives the caller popup from call-state changes, using the number and direction fields it shares
 * with the outgoing-call receiver through the service.
 */
package com.selmerix.service;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class PhoneListener extends PhoneStateListener {
	private SelmerixService service;
	
	PhoneListener(SelmerixService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String phoneNumber) {
		switch (state) {
		// Ringing stores the caller's number and clears the outgoing flag, so the next off-hook
		// state hides the popup; -1 is not positive, so the popup stays up with no timer.
		case TelephonyManager.CALL_STATE_RINGING:
			service.lastPhoneNumber = phoneNumber;
			service.outgoingCall = false;
			service.showPopup(service.lastPhoneNumber, -1);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (service.outgoingCall) {
				// Only calls flagged by the broadcast receiver get here; 5000 is positive, so the
				// popup is shown for that duration.
				service.showPopup(service.lastPhoneNumber, 5000);
			} else {
				service.dismissPopup();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			service.dismissPopup();
			break;
		}
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		signalStrength.getCdmaDbm();
		signalStrength.getGsmSignalStrength();
	}
}
