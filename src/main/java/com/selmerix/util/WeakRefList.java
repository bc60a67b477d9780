/*
 * Keeps a synchronized list of weak references, with addWeak adding only objects not already held.
 * References whose objects were collected are never removed, so size counts them and get returns
 * null for them.
 */
package com.selmerix.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class WeakRefList {
    private ArrayList<WeakReference> refs = new ArrayList<>();

    public final synchronized int size() {
        return refs.size();
    }

    public final synchronized Object get(int index) {
        return ((WeakReference) refs.get(index)).get();
    }

    public final synchronized void addWeak(Object obj) {
        int index = -1;
        // The scan runs from newest to oldest and compares by identity (==), not by equals.
        for (int i = refs.size() - 1; i >= 0; i--) {
            if (obj == ((WeakReference) refs.get(i)).get()) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            refs.add(new WeakReference(obj));
        }
    }

}
