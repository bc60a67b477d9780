/*
 * When updated, asks LoginManager to fetch the account with no result callback.
 */
package com.selmerix.contacts;

final class ClearPendingListener implements Updatable {

	private LoginManager owner;


	ClearPendingListener(LoginManager owner) {
		this.owner = owner; 
	}


	@Override
	public final void update() {
		owner.fetchAccount( (ResultCallback) null );
	}
}
