package com.selmerix.data;

/**
 * text messages
 * <p>
 * mms messages
 * <p>
 * selmerix messages
 * 
 */
public enum MessageType {
	/**
	 * NONE marks a message of no known type.
	 */
	NONE,
	
	SMS,
	
	MMS,
	
	YMS
}
