package com.selmerix.skin;

import android.content.res.TypedArray;
import android.view.View;

/**
 * Attribute apply operation for different types of attributes.
 * @see AttrAppliers
 */
abstract class AttributeApplier {
	/**
	 * @param currentTheme Theme.
	 * @param view View to be apply.
	 * @param refId index of the attribute in the theme array.
	 */
	abstract public void apply(TypedArray currentTheme, View view, int refId);
}
