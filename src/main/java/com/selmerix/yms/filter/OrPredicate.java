package com.selmerix.yms.filter;

import com.selmerix.yms.packet.Packet;

import java.util.Arrays;

/**
 * Implementation of a Boolean OR operation on a List. Predicates can be added
 * to the list and when matching occurs, each predicate in the list is checked
 * for a match. Matching stops when the first predicate match occurs (or when
 * the list is exhausted). The following rules apply to matching: <ul> <li>If
 * the Predicate returns a match, return true.</li> <li>If the list is empty,
 * return false.</li> <li>If no predicate matches, return false.</li> </ul> This
 * class is not thread safe.
 * 
 *
 */
public final class OrPredicate implements Predicate {
    /**
     * Number of slots in use in children; entries at count and beyond are empty and are never
     * read.
     */
    private int count;

    /**
     * List of children.
     */
    private Predicate[] children;

    /**
     * Constructor. Initializes the children list to empty.
     */
    public OrPredicate() {
        count = 0;
        // Starts with room for three children; add grows the array as needed.
        children = new Predicate[3];
    }

    /**
     * Adds the specified predicate to the list.
     * 
     * @param p predicate
     */
    public final void add(Predicate p) {
        if (p == null)
            throw new IllegalArgumentException(
                    "Parameter cannot be null.");
        // When the array is full it grows by two slots and the existing entries are copied over in
        // order, so children are always checked in the order they were added.
        if (count == children.length) {
			Predicate[] newAry = new Predicate[children.length + 2];
			for (int ii = 0; ii < children.length; ++ii)
				newAry[ii] = children[ii];
			children = newAry;
        }
        children[count] = p;
        ++count;
    }

    /**
     * The matches method is called on each predicate in the list.
     * Matching stops when the first predicate match occurs (or when the list is
     * exhausted).
     * 
     * @param message message
     */
    @Override
    public final boolean matches(Packet message) {
        boolean match = false;
        // Only the first count slots are checked, so unused trailing slots are never called. An
        // empty list leaves match false.
        for (int ii = 0; ii < count; ++ii) {
            if (children[ii].matches(message)) {
                match = true;
                break;
            }
        }
        return (match);
    }

    /**
     * Returns the predicate as a string.
     * 
     * @return predicate as a string
     */
    @Override
    public final String toString() {
        // This prints the child predicates in use, in the order they were added.
        return (Arrays.toString(Arrays.copyOf(children, count)));
    }
}
