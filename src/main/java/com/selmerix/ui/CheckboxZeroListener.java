/*
 * Mirrors a checkbox's checked state into slot 0 of a caller-owned boolean array, so whoever holds
 * the array can read it later.
 */
package com.selmerix.ui;

import android.widget.CompoundButton;

final class CheckboxZeroListener implements CompoundButton.OnCheckedChangeListener {

	private boolean[] checks;
	
	CheckboxZeroListener(boolean[] list)
	{
		checks = list;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		checks[0] = isChecked;
	}
}
