/*
 * Copies each checked-state change of a compound button into element 0 of a boolean array shared
 * with whoever built the listener.
 */
package com.selmerix.ui;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private boolean[] flags;
	CheckedChangeListener(boolean[] flags) { this.flags = flags; }
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		flags[0] = isChecked;
	}
}
