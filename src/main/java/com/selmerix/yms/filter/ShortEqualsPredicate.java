package com.selmerix.yms.filter;

import com.selmerix.yms.packet.Packet;

/**
 * Simple predicate implementation that returns true if the command of the
 * packet equals the specified predicate parameter.
 * 
 *
 */
public final class ShortEqualsPredicate implements Predicate
{
	/**
	 * Compared against the packet command, not against a packet field.
	 */
	private final short expectedValue;
	
	/**
	 * Constructor
	 * 
	 * @param value short value
	 */
	public ShortEqualsPredicate(short value)
	{
		this.expectedValue = value;
	}
	
	@Override
	public final boolean matches(Packet packet)
	{
		// Both sides are shorts, so the check is an exact numeric match with no widening
		// surprises.
		return (this.expectedValue == packet.getCommand());
	}
}
