/*
 * Sets a TextView's text color from a skin attribute when that attribute holds a color.
 */
package com.selmerix.skin;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

final class TextColorApplier extends AttributeApplier {
	@Override
	public final void apply(TypedArray currentTheme, View view, int refId) {
		// Values of any other type leave the inflated text color unchanged.
		if (currentTheme.peekValue(refId).type >= TypedValue.TYPE_FIRST_COLOR_INT && currentTheme.peekValue(refId).type <= TypedValue.TYPE_LAST_COLOR_INT) {
			((TextView) view).setTextColor(currentTheme.getColor(refId, 0));
		}
	}
}
