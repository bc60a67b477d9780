package com.selmerix.skin;

/**
 * Callback for skin changed.
 */
public interface SkinCallback {
	/**
	 * Called when skin changed.
	 */
	void onSkinChanged();
}
