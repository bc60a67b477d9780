package com.selmerix.yms.filter;

import com.selmerix.yms.packet.Packet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of a Boolean AND operation on a List. Predicate can be added
 * to the list and when matching occurs, each predicate in the list is checked
 * for a match. Matching stops when the first predicate mismatch occurs (or the
 * list is exhausted). The following rules apply to matching: <ul> <li> If each
 * predicate matches, returns true.</li> <li>If a predicate does not match,
 * returns false</li> <li>If the list is empty, returns true.</li> </ul> This
 * class is not thread safe.
 * 
 *
 */
public final class AndPredicate implements Predicate {
    /**
     * List of children.
     */
    private List children;

    /**
     * Constructor. Initializes the children list to empty.
     */
    public AndPredicate() {
        // A raw list is used, so matches casts each element back to Predicate.
        children = new ArrayList();
    }

    /**
     * Adds the specified predicate to the list.
     * 
     * @param p predicate
     */
    public final void add(Predicate p) {
        // Null is refused here, so matches never has to guard against a null child.
        if (p == null)
            throw new IllegalArgumentException("Parameter cannot be null.");
        children.add(p);
    }

    /**
     * The matches method is called on each predicate in the list.
     * Matching stops when the first predicate mismatch occurs (or the list is
     * exhausted).
     * 
     * @param message The current message
     * @return true if each of the predicate match the message or the list is
     *         empty. Returns false if one of the predicate don't match the
     *         message.
     */
    @Override
    public final boolean matches(Packet message) {
        // Starts true, so an empty list matches every message.
        boolean match = true;
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Predicate child = (Predicate) it.next();
            // The first child that fails ends the loop, and later children are not evaluated.
            // Their order can matter if evaluating them is costly.
            if (!child.matches(message)) {
                match = false;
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
        return (children.toString());
    }
}
