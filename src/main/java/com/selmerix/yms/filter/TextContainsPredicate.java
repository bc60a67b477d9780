package com.selmerix.yms.filter;

import com.selmerix.yms.packet.Packet;

/**
 * Simple predicate implementation that returns true if the text field
 * in the packet contains the specified predicate parameter (case-insensitive).
 * 
 *
 */
public final class TextContainsPredicate implements Predicate
{
	private String needle;
	
	/**
	 * Constructor
	 * @param value string value
	 */
	public TextContainsPredicate(String value)
	{
		if (value == null)
			throw new IllegalArgumentException("Parameter cannot be null.");
		
		// The needle is lowercased once here so each match only has to lowercase the packet text,
		// keeping the comparison case-insensitive.
		this.needle = value.toLowerCase();
	}
	
	@Override
	public final boolean matches(Packet packet)
	{
		// Field 200 is the text field this predicate searches; an empty needle matches any text,
		// since indexOf("") is 0.
		String value = packet.getStringField((short) 200);
		return (this.needle == null) ? false : (value.toLowerCase().indexOf(this.needle) != -1);
	}
}
