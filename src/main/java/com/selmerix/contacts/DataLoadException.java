/*
 * Checked exception with a message, declared by task load methods such as CallLogLoadTask.load.
 */
package com.selmerix.contacts;

public final class DataLoadException extends Exception {

	public DataLoadException(String message) {
		super(message);
	}
}
