/*
 * Turns a dialog click into a yes/no answer: onClick passes true to the subclass's onConfirm only
 * for button id -1 (DialogInterface.BUTTON_POSITIVE), and false for any other button.
 */
package com.selmerix.util;

import android.content.DialogInterface;

public abstract class BooleanClickListener implements DialogInterface.OnClickListener {
	protected Object value;

	public BooleanClickListener() {
		//NOOP
	}
	
	public BooleanClickListener( Object value ) {
		this.value = value;
	}
	
	public void setValue( Object value ) {
		this.value = value;
	}

	public abstract void onConfirm(boolean confirmed);

	public void onClick(DialogInterface dialog, int id) {
		boolean confirmed = id == -1;
		onConfirm(confirmed);
	}

}
