/*
 * Replaces an ImageView's image with the drawable at the given index of the skin attribute array.
 */
package com.selmerix.skin;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

final class ImageSrcApplier extends AttributeApplier {
	@Override
	public final void apply(TypedArray currentTheme, View view, int refId) {
		((ImageView) view).setImageDrawable(currentTheme.getDrawable(refId));
	}
}
