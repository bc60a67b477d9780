/*
 * Declares one update callback taking no arguments and returning nothing.
 */
package com.selmerix.contacts;

public interface Updatable {
	public void update();
}
