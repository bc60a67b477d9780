/*
 * Builds a scrolling list of groups from BaseContentAdapter objects, putting each group's optional
 * header, its rows and a divider image between neighbouring rows into the child layout with id
 * grouped_content. Row backgrounds are skin drawables picked by getItemBackgroundIndex, which
 * subclasses override. Each row is also stored in itemViews under its adapter id, and a long press
 * looks the row up there to build the menu info that getContextMenuInfo returns. setItems or
 * populate must run after the layout's children exist, because the container is looked up on first
 * use.
 */
package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selmerix.R;
import com.selmerix.skin.SkinFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GroupedListView extends ScrollView {
	private ViewGroup contentLayout;
	/**
	 * Keyed by the Long item id; a later row with the same id replaces the earlier entry, so the
	 * earlier row then gets null menu info.
	 */
	private TreeMap itemViews;
	private AdapterView.AdapterContextMenuInfo menuInfo;

	public GroupedListView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		itemViews = new TreeMap();
	}

	public final ViewGroup getContainer() {
		return contentLayout;
	}

	/** A long-pressed row's menu is told the row's id, its position in its group, as a list's is. */
	@Override
	public boolean showContextMenuForChild(View row) {
		// Reset first so that a row not found in the map yields null info rather than the previous
		// row's.
		menuInfo = null;
		for (Object entry : itemViews.entrySet()) {
			if (((Map.Entry) entry).getValue() == row) {
				long id = (Long) ((Map.Entry) entry).getKey();
				// Both the position and the id come from the map key; the position is the id
				// narrowed to int.
				menuInfo = new AdapterView.AdapterContextMenuInfo(row, (int) id, id);
			}
		}
		// The parent's context-menu handling reads getContextMenuInfo, so menuInfo has to be set
		// before this call.
		return super.showContextMenuForChild(row);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return menuInfo;
	}

	public final void populate(List list) {
		setItems(list);
	}

	public int getItemBackgroundIndex(int index, int count) {
		// For three rows this gives 66, 64 and 63, and a lone row gets 65.
		return count == 1 ? 65 : index == 0 ? 66 : index == count - 1 ? 63 : 64;
	}

	public final void setItems(List list) {
		// Lazy lookup on the first fill, then kept; without a grouped_content child the next line
		// fails.
		if (contentLayout == null)
			contentLayout = (ViewGroup) findViewById(R.id.grouped_content);
		contentLayout.removeAllViews();
		itemViews.clear();
		int spacing = getContext().getResources().getDimensionPixelSize(
				R.dimen.detail_list_divider);
		int groupCount = list.size();
		for (int i = 0; i < groupCount; i++) {
			BaseContentAdapter adapter = (BaseContentAdapter) list.get(i);
			int itemCount = adapter.getCount();
			if (adapter.hasHeaderView()) {
				View headerView = adapter.getHeaderView(getContext());
				LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView
						.getLayoutParams();
				if (headerParams == null)
					headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentLayout.addView(headerView, headerParams);
			}
			SkinFactory factory = SkinFactory.get(getContext());
			for (int j = 0; j < itemCount; j++) {
				View itemView = adapter.getView(j, null, null);
				itemView.setBackgroundDrawable(factory.getSkinResources().getDrawable(
						getItemBackgroundIndex(j, itemCount)));
				itemViews.put(Long.valueOf(adapter.getItemId(j)), itemView);
				// Rows take a long press when the list has a context menu.
				itemView.setLongClickable(isLongClickable());
				LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) itemView
						.getLayoutParams();
				if (layoutparams == null)
					layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the last row of every group except the final group gets the gap, e.g. with
				// two groups only group 0's last row gets bottomMargin.
				if (j == itemCount - 1 && i != groupCount - 1)
					layoutparams.bottomMargin = spacing;
				contentLayout.addView(itemView, layoutparams);
				// Adds a divider after every row but the last in its group, reusing that row's
				// layout params, which never carry the gap here.
				if (itemCount > 1 && j < itemCount - 1) {
					ImageView imageview = new ImageView(getContext());
					imageview.setImageDrawable(factory
							.getSkinResources()
							.getDrawable(itemCount != 1 && j != itemCount - 1 ? 60 : -1));
					imageview.setBackgroundDrawable(factory.getSkinResources()
							.getDrawable(20));
					contentLayout.addView(imageview, layoutparams);
				}
			}
		}
	}
}
