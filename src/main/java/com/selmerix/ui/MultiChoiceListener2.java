/*
 * Copies each checkbox toggle of a multi-choice dialog into the checked array, indexed by item
 * position.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class MultiChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
	private boolean[] checked;
	MultiChoiceListener2(boolean[] checked ) {
		this.checked=checked;	  
  }
	@Override
	public final void onClick(final DialogInterface dialog, final int which,
			final boolean isChecked) {
		// which must be a valid index into the array.
		checked[which] = isChecked;
	}
}
