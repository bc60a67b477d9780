/*
 * Single no-argument callback used to tell an implementer that something changed.
 */
package com.selmerix.data;

public interface ChangeListener {
    public void onChanged();
}
