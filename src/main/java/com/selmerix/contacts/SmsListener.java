/*
 * Base for SMS callbacks whose methods have no effect, so subclasses override only the events they
 * handle.
 */
package com.selmerix.contacts;

public class SmsListener {

	public void onSmsSend(int result, long smsId, long threadId, String address) {
		String ex = "onSmsSend("+result+"): " + smsId + ", " + threadId + ", " + address;
	}
	
	public void onSmsReceived(int token, String from) {
		String ex = "onSmsReceived("+token+"): " + 0 + ", " + from;
	}

	public void onDelivered(int result, long smsId, long recordId, String address) {
		String ex = "onDelivered("+result+"): " + smsId + ", " + recordId + ", " + address;
	}
}
