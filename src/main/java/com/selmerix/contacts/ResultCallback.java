/*
 * Receives the status code of a finished request, in the way ForwardingResultListener passes it
 * on.
 */
package com.selmerix.contacts;

public interface ResultCallback {
	void onResult(int rCode);
}
