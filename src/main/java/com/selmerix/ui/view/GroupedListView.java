/*
 * Scroll view that lays out groups of rows from a list of GroupedAdapter objects into the
 * grouped_content container. populate rebuilds everything on each call. For each group it adds an
 * optional header, then each row with a skin background chosen by getBackgroundId, with separator
 * images from getSeparatorId between rows. Subclasses override those two id methods to change the
 * skin ids without touching the layout logic. Row views are also kept in itemViews by item id.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selmerix.R;
import com.selmerix.cache.BitmapCache;

import java.util.List;
import java.util.TreeMap;

public class GroupedListView extends ScrollView {

	public GroupedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ViewGroup container;
	/**
	 * Raw TreeMap keyed by adapter item id; put replaces the earlier view when two rows share an
	 * id.
	 */
	private TreeMap itemViews = new TreeMap();

	public final ViewGroup getContainer() {
		return container;
	}

	public final void populate(List adapters) {
		if (container == null) {
			container = (ViewGroup) findViewById(R.id.grouped_content);
		}
		// Clearing both the container and the map first means each populate starts from scratch.
		container.removeAllViews();
		itemViews.clear();
		int divider = getContext().getResources().getDimensionPixelSize(
				R.dimen.detail_list_divider);

		int size = adapters.size();
		for (int i = 0; i < size; i++) {
			GroupedAdapter adapter = (GroupedAdapter) adapters.get(i);
			int n = adapter.getCount();
			if (adapter.hasHeaderView()) {
				View titleView = adapter.getHeaderView(mContext);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView
						.getLayoutParams();
				if (params == null) {
					params = new LinearLayout.LayoutParams(-1, -2);
				}
				container.addView(titleView, params);
			}
			BitmapCache.getInstance(mContext);
			for (int j = 0; j < n; j++) {
				View view = adapter.getView(j, null, null);
				if (adapter.hasTitle()) {
					view.setBackgroundDrawable(BitmapCache.getInstance(mContext).getSkin()
							.getDrawable(getBackgroundId(j, n, true)));
				} else {
					view.setBackgroundDrawable(BitmapCache.getInstance(mContext).getSkin()
							.getDrawable(getBackgroundId(j, n, false)));
				}
				itemViews.put(adapter.getItemId(j), view);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				if (params == null) {
					params = new LinearLayout.LayoutParams(-1, -2);
				}
				// Only the last row of a group that is not the final group gets the divider-sized
				// bottom margin, which spaces groups apart.
				if (j == n - 1 && i != size - 1) {
					params.bottomMargin = divider;
				}
				container.addView(view, params);
				// Separators go between rows only: none for a single-row group and none after the
				// last row, so three rows give row, separator, row, separator, row.
				if (n <= 1 || j >= n - 1) {
					continue;
				}
				ImageView separator = new ImageView(mContext);
				separator.setBackgroundDrawable(BitmapCache.getInstance(mContext)
						.getSkin().getDrawable(getSeparatorId(j, n)));
				// The separator is added with the same LayoutParams instance as the row above it.
				container.addView(separator, params);
			}
		}
	}

	/**
	 * Titled groups choose among single, first, last and middle ids; untitled groups use one id
	 * for every row.
	 */
	public int getBackgroundId(int index, int count, boolean hasTitle) {
		int bg;
		if (!hasTitle) {
			bg = 95;
		} else if (count == 1) {
			bg = 93;
		} else {
			if (index == 0) {
				bg = 94;
			} else {
				if (index == count - 1) {
					bg = 91;
				} else {
					bg = 92;
				}
			}
		}
		return bg;
	}

	public int getSeparatorId(int index, int count) {
		if (count == 1 || index == count - 1) {
			return -1;
		}
		return 88;
	}
}
