/*
 * Grouped list whose row backgrounds alternate by even and odd position for middle and last rows;
 * setSections and setAdapters both just replace the shown groups.
 */
package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;

public class ColorGroupedListView extends GroupedListView {
	public ColorGroupedListView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	@Override
	public final int getItemBackgroundIndex(int index, int count) {
		// For four rows, indices 0, 1, 2 and 3 give 72, 69, 70 and 68.
		return count == 1 ? 71 : index == 0 ? 72 : index == count - 1 ? index % 2 == 0 ? 67
				: 68
				: index % 2 == 0 ? 70 : 69;
	}

	public final void setSections(java.util.List sections) {
		setItems(sections);
	}

	public final void setAdapters(java.util.List adapters) {
		setItems(adapters);
	}
}
