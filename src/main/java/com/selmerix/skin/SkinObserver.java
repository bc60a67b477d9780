package com.selmerix.skin;

/**
 * Skin change notification (observer pattern).
 */
public interface SkinObserver {
	/**
	 * Called when the skin is changed.
	 * see SkinManager.applySkin
	 */
	void onSkinChange();
}
