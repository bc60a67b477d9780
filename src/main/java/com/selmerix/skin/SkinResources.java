package com.selmerix.skin;

import android.graphics.drawable.Drawable;

/**
 * Skin resources accessor used in Java code.
 */
public final class SkinResources {
	/**
	 * Construct a skin resources accessor by SkinManager
	 * @param manager SkinManager
	 */
	public SkinResources(SkinManager manager) {
		this.manager = manager;
	}
	/** Skin manager. */
	private SkinManager manager;
	/**
	 * Color check sequential: value in current skin or default skin.
	 * @return Custom color.
	 */
	public final int getColor(int id){
	    	// The id is an index into the skin attribute arrays, as returned by indexOfAttr, and
	    	// not a resource ID. A value missing from both arrays gives 0.
	    	int color0=this.manager.currentAttrs.hasValue(id)?this.manager.currentAttrs.getColor(id, 0):this.manager.defaultAttrs.getColor(id, 0); 
	 	return color0;	    
	}
	/**
	 * Drawable check sequential: value in current skin or default skin.
	 * @return Custom drawable.
	 */
	public final Drawable getDrawable(int id){
	    	// If neither array holds the value, this returns whatever the default array gives,
	    	// which may be null.
	    	Drawable drawable= this.manager.currentAttrs.hasValue(id)?this.manager.currentAttrs.getDrawable(id):this.manager.defaultAttrs.getDrawable(id);
	    	return drawable;
	}
}
