/*
 * Records the index of the tapped dialog choice in slot 0 of a caller-owned int array, overwriting
 * any earlier pick.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class ChoiceSelectListener implements DialogInterface.OnClickListener {

	private int[] selected;
	
	ChoiceSelectListener(int[] selectedRef)
	{
		selected = selectedRef;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        selected[0] = which;
    }
}
