/*
 * Receives a request's result code, parsed reply and retry count.
 */
package com.selmerix.request;

import com.selmerix.util.Iks;

public interface ResponseCallback {
	void onResponse(int responseCode, Iks parsedResponse, int retryCount);
}
