/*
 * Base class for list screens whose rows carry images. onCreate loads the simple_list layout. A
 * subclass then calls setupList to find the list, add a hidden footer and attach an
 * ImageListAdapter over the shared items list, and implements bindItem to fill each row. The
 * adapter is resumed in onResume and paused in onStop, and scroll events reach it through
 * ListScrollListener. adapter starts as null and is only created in setupList, so setupList has to
 * run before the first onResume.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.SystemUtils;

import java.util.ArrayList;

public abstract class BaseImageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	protected ListView listView;
	protected ArrayList items = new ArrayList();
	protected com.selmerix.view.ImageListAdapter adapter = null;

	/**
	 * Fills one row view for the item at position i; each subclass supplies it.
	 */
	protected abstract void bindItem(Object obj, int i, View lineView);

	/**
	 * Inflated and added by setupList, then set to GONE; nothing here makes it visible again.
	 */
	LinearLayout footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.hideTitleAndAdjustInput(this);
		setContentView(R.layout.simple_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adapter.pause();
	}

	protected final void setupList(int layout) {
		this.listView = (ListView) findViewById(R.id.list);
		this.footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.contact_footer_view, null);
		// The footer is added before setAdapter, as older ListView versions need footers in place
		// before an adapter is set; false makes the footer row unselectable.
		this.listView.addFooterView(this.footerView, null, false);
		this.footerView.setVisibility(View.GONE);
		this.adapter = new ImageListAdapter(this, this, layout, this.items, R.dimen.image_size_conatct_list);
		this.listView.setAdapter(this.adapter);
		// A zero (transparent) cache color hint keeps the list from drawing a solid color behind
		// rows while scrolling over a custom background.
		this.listView.setCacheColorHint(0);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(new ListScrollListener());
	}

	public final void updateItemImage(View lineView, int pos, ImageView imageView, long rawContactId) {
		((ImageListAdapter) this.adapter).updateItemImage(lineView, pos, imageView, rawContactId);
	}

	@Override
	public void setTitle(int resId) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(resId);
		}

	}

	public final void setTitle(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/**
	 * Replaces the reference so that this class, its subclasses and the adapter all work on the
	 * same list object.
	 */
	public final void setItems(ArrayList items) {
		this.items = items;
		this.adapter.setItems(this.items);
	}

	/**
	 * Passes the scroll state on to the adapter, which holds back image loading during a fling.
	 */
	private final class ListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			adapter.onScrollStateChanged(view, scrollState);
		}
	}
}
