package com.selmerix.skin;

import android.content.res.TypedArray;
import android.view.View;

/**
 * Returned for any attribute with no specific applier, so callers never get null.
 */
final class NoOpApplier extends AttributeApplier {
	@Override
	public final void apply(TypedArray currentTheme, View view, int refId) {
		/*
		 * There is nothing to do.
		 */
	}
}
