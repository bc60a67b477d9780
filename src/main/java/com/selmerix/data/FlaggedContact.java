/*
 * A Contact created with a given id and name, plus a selected flag that starts as false.
 */
package com.selmerix.data;

public final class FlaggedContact extends Contact {
	public FlaggedContact(long id, String displayName) {
		 this.id = id;
		 this.displayName = displayName;
	}
	private boolean selected;
	
	public final boolean isSelected() {
		return selected;
	}
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
