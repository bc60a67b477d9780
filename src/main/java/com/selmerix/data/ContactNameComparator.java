package com.selmerix.data;

import java.util.Comparator;

/**
 * Orders contacts by name, ignoring case; a null name throws.
 */
public final class ContactNameComparator implements Comparator {

	public final int compare(Object object1, Object object2) {
		Contact first = (Contact) object1;
		Contact second = (Contact) object2;

		return first.getName().compareToIgnoreCase(second.getName());
	}
}
