/*
 * Kinds of request; RequestEngine maps each one except the update download to a server endpoint.
 */
package com.selmerix.request;

public enum RequestType {
	SELMERIX_SYNC_AUTH, SELMERIX_SYNC_DATA, SELMERIX_SYNC_MAP, SELMERIX_LOGIN, 
	SELMERIX_AUTOLOGIN, SELMERIX_REGISTER, SELMERIX_VERIFY, SELMERIX_CHANGEPASS, 
	SELMERIX_CHECKUPDATE, SELMERIX_AUTO_CHECKUPDATE, SELMERIX_FEEDBACK, SELMERIX_UPDATE, SELMERIX_BACKUP_SMS;
	
	/**
	 * Returns a copy of the enum values.
	 */
	public static RequestType[] copyValues() {
		// Callers can change the returned array without affecting others.
		return values().clone();
	}
}
