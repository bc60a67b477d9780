/*
 * Sets a view's background from a skin attribute, as a solid color or as a drawable, depending on
 * the stored value's type.
 */
package com.selmerix.skin;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;

final class BackgroundApplier extends AttributeApplier {
	@Override
	public final void apply(TypedArray currentTheme, View view, int refId) {
		if (currentTheme.peekValue(refId).type >= TypedValue.TYPE_FIRST_COLOR_INT && currentTheme.peekValue(refId).type <= TypedValue.TYPE_LAST_COLOR_INT) {
			view.setBackgroundColor(currentTheme.getColor(refId, 0));
		} else {
			// Values that are not colors, such as references, load as drawables.
			view.setBackgroundDrawable(currentTheme.getDrawable(refId));
		}
	}
}
