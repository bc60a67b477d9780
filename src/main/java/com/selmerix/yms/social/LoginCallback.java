/*
 * Receives the login result code, 0 on success or -1 on a local exception.
 */
package com.selmerix.yms.social;

public interface LoginCallback {
	void onError(int error, String desc);
}
