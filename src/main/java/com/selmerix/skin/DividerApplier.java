/*
 * Sets a ListView's divider from a skin attribute; color values are wrapped in a ColorDrawable
 * because setDivider takes only a drawable.
 */
package com.selmerix.skin;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

final class DividerApplier extends AttributeApplier {
	@Override
	public final void apply(TypedArray currentTheme, View view, int refId) {
		TypedValue value = currentTheme.peekValue(refId);
		// The cast relies on the caller choosing this applier only for views named ListView.
		ListView listView = (ListView) view;
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			listView.setDivider(new ColorDrawable(currentTheme.getColor(refId, 0)));
		} else {
			listView.setDivider(currentTheme.getDrawable(refId));
		}
	}
}
