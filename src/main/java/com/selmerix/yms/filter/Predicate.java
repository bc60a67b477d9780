package com.selmerix.yms.filter;

import com.selmerix.yms.packet.Packet;

/**
 * Interface used for predicates. A match method must be implemented.
 * 
 *
 */
public interface Predicate
{
	/**
	 * Test a message against this predicate.
	 * 
	 * @param message The current message
	 * @return true if this predicate matches the message, false
	 *         otherwise.
	 */
	boolean matches(Packet message);
}
