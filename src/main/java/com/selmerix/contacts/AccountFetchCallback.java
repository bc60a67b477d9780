/*
 * Single-method callback that receives the int result of an account fetch.
 */
package com.selmerix.contacts;

public interface AccountFetchCallback {

	void onFetched(int result);
}
