/*
 * Keeps a synchronized list of softly referenced objects with no duplicates, compared by identity,
 * so the garbage collector may still reclaim them under memory pressure.
 */
package com.selmerix.util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class SoftReferenceList {

	private ArrayList<SoftReference> refs;
	
	/**
	 * Scans from the end and compares referents with ==; a cleared reference yields null, so
	 * passing null matches the last cleared entry.
	 */
	private int indexOf(Object list) {
		int index = -1;
		for (int i = refs.size()-1; i >= 0; i--) {
			if (list == refs.get(i).get()) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public SoftReferenceList() {
		refs = new ArrayList<SoftReference>();
	}
	
	public final synchronized int size() {
		return refs.size();
    }

    /**
     * Returns null once the referent has been reclaimed; cleared entries stay in the list until
     * removed.
     */
    public final synchronized Object getItem(int i) {
        return refs.get(i).get();
    }

    public final synchronized void addItem(Object list) {
        if (indexOf(list) == -1) {
            refs.add(new SoftReference(list));
        }
    }
    
    public final synchronized void removeItem(Object list)
    {
        int index = indexOf(list);
        if (index >= 0)
            refs.remove(index);
    }
	
}
