/*
 * Supplies other skin drawable ids to the row layout built by GroupedListView, so rows in titled
 * groups alternate their background by index parity and use a separator id of their own.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ColorGroupedListView extends GroupedListView {

	public ColorGroupedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int getBackgroundId(int index, int size, boolean hasTitle) {
		int i;
		if (!hasTitle) {
			i = 95;
		} else if (size == 1) {
			i = 102;
		} else if (index == 0) {
			i = 103;
		} else if (index == size - 1) {
			// Parity picks the variant: in a group of four, index 2 gets 101 and the last row,
			// index 3, gets 99.
			i = index % 2 == 0 ? 98 : 99;
		} else {
			i = index % 2 == 0 ? 101 : 100;
		}
		return i;
	}

	@Override
	public final int getSeparatorId(int index, int size) {
		if (size == 1 || index == size - 1)
			return -1;
		return 89;
	}
}
