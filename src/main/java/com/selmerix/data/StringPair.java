package com.selmerix.data;

/**
 * A pair of strings; either may be null.
 */
public final class StringPair {

	public StringPair() {

	}

	public StringPair(String _first, String _second) {
		this.first = _first;
		this.second = _second;
	}

	public String first;

	public String second;
}
