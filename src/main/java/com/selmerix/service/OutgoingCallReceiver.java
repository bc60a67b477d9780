/*
 * Stores the dialed number from an outgoing-call broadcast on the service and marks the call as
 * outgoing, which the phone listener reads when the line goes off-hook.
 */
package com.selmerix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OutgoingCallReceiver extends BroadcastReceiver {
	private SelmerixService service;

	OutgoingCallReceiver(SelmerixService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		service.lastPhoneNumber = intent
				.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		service.outgoingCall = true;
	}
}
