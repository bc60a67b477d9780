package com.selmerix.data;

import java.util.Comparator;

/**
 * Sort order 0: most called first (Contact.getFrequency), equal counts by name ignoring case.
 */
final class SortOrderZeroComparator implements Comparator {

	public final int compare(Object object1, Object object2) {
		Contact first = (Contact) object1;
		Contact second = (Contact) object2;
		int result = second.getFrequency() - first.getFrequency();
		if (result == 0) {
			result = first.getName().compareToIgnoreCase(second.getName());
		}
		return result;
	}
}
