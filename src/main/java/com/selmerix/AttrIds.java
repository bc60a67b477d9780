package com.selmerix;

/**
 * Skin attribute table.
 * Position i holds the theme attribute read for skin index i; the attributes are declared in
 * res/values/attrs.xml (styleable Skin) and given values by every skin style.
 */
public final class AttrIds {
	/** Theme attributes of the skins, in skin index order. */
	public static final int[] ids = R.styleable.Skin;
}
