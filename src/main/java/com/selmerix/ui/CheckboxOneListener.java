/*
 * Mirrors a checkbox's checked state into slot 1 of a caller-owned boolean array, which must hold
 * at least two entries.
 */
package com.selmerix.ui;

import android.widget.CompoundButton;

final class CheckboxOneListener implements CompoundButton.OnCheckedChangeListener {

	private boolean[] checks;
	
	CheckboxOneListener(boolean[] list)
	{
		checks = list;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		checks[1] = isChecked;
	}
}
