/*
 * Pairs a name with a long time value; the fields are readable within the package.
 */
package com.selmerix.ui;

public final class NameTime {
	public NameTime(String name, long time) {
		super();
		this.name = name;
		this.time = time;
	}

	String name;
	long time;
}
