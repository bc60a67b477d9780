/*
 * Event kinds passed to data-store tasks; copyValues returns a fresh array on each call.
 */
package com.selmerix.contacts;

public enum DataEvent {
	EVENT_NONE,
	LOAD_CONTACTS,
	LOAD_CALLLOGS,
	SETUP_CALLLOGS,
	LOAD_GROUPS,
	LOAD_GROUP_CONTACTS,
	LOAD_PHOTO,
	DATA_OPERATOIN;

	
	public static DataEvent[] copyValues() {
		return values().clone();
	}
}
