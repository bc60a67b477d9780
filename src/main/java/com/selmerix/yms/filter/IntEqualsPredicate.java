package com.selmerix.yms.filter;

import com.selmerix.yms.packet.Packet;

/**
 * Simple predicate implementation that returns true if the int field 5001
 * in the packet has an equal value of the specified predicate parameter.
 * 
 *
 */
public final class IntEqualsPredicate implements Predicate
{
	/**
	 * Compared with int field 5001 of the packet.
	 */
	private int expectedValue;
	
	/**
	 * Constructor
	 * 
	 * @param value integer value
	 */
	public IntEqualsPredicate(int value)
	{
		// Zero is refused as a value, so a predicate can never be built that expects field 5001 to
		// be zero.
		if (value == 0)
			throw new IllegalArgumentException("Parameter cannot be zero.");
		
		this.expectedValue = value;
	}
	
	@Override
	public final boolean matches(Packet packet)
	{
		int value = packet.getIntField((short) 5001);
		return (this.expectedValue == value);
	}
}
