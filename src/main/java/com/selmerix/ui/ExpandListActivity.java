/*
 * Base for list screens where one row at a time expands in place. Subclasses create the adapter,
 * mark rows as expanded and measure the expanded height, and this class handles position
 * bookkeeping and animation. expandItem collapses any open row, expands the new one and slides the
 * visible rows below it down with a 200 ms animation; tapping the open row collapses it by sliding
 * those rows back up. Expansion is ignored while the list is scrolling. The animation listeners
 * and the handler are built on this instance and finish the state changes that the animations
 * start.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.ItemAdapter;

import java.util.ArrayList;

public abstract class ExpandListActivity extends ContactActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Expanded row, or -1 when none is open.
	 */
	protected int expandedPosition = -1;
	/**
	 * Set by onScrollStateChanged; expandItem does nothing while it is false.
	 */
	protected boolean scrollIdle = true;
	protected int animatedPosition = -1;
	/**
	 * Measured height of the last expanded row, used as the slide distance; collapse animates only
	 * when it is positive.
	 */
	private int expandHeight = 0;
	protected boolean isExpanding = false;
	protected boolean isCollapsing = false;
	/**
	 * Listeners for the expand and collapse animations
	 */
	private Animation.AnimationListener expandListener = new ExpandRefreshAnimListener(
			this);
	private Animation.AnimationListener collapseListener = new ExpandAnimEndListener(this);
	protected Handler handler = new ExpandResetHandler(this);

	protected ListView listView;
	protected ItemAdapter adapter;
	protected ArrayList items;
	protected TextView titleView;

	private void collapseItem(boolean needAnim) {
		if (expandedPosition == -1)
			return;
		int firstVis = listView.getFirstVisiblePosition();
		int lastVis = listView.getLastVisiblePosition();
		// Do animation
		if (needAnim && (expandHeight > 0)
				&& (expandedPosition != listView.getCount() - 1)) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-expandHeight);
			int start = expandedPosition + 1;
			int end = listView.getLastVisiblePosition();

			animation.setAnimationListener(collapseListener);
			animation.setDuration(200);

			for (int i = start; i <= end; i++) {
				View view = listView.getChildAt(i - firstVis);
				view.startAnimation(animation);
			}

			isCollapsing = true;
		} else {
			// Without animation, the row is updated only if it is on screen, but the position is
			// cleared in every case.
			if ((expandedPosition != -1) && (expandedPosition >= firstVis)
					&& (expandedPosition <= lastVis)) {
				setItemExpanded(expandedPosition, false);
			}
			// Reset expanded position
			expandedPosition = -1;
		}
	}

	protected abstract void setItemExpanded(int position, boolean expanded);

	protected abstract int measureItemHeight(int position);

	protected void expandItem(int position) {
		if (scrollIdle) {
			// Choosing the open row again collapses it with animation.
			if (expandedPosition != position) {
				// 1.Close expanded item
				collapseItem(false);

				// 2.Expand current choosed item
				setItemExpanded(position, true);

				expandHeight = measureItemHeight(position);
				int delta = expandHeight;
				// The last row has no rows below it, so it is recorded as expanded at once, the
				// adapter is told to redraw, and the list scrolls to it.
				if (position == (listView.getCount() - 1)) {
					expandedPosition = position;
					adapter.notifyDataSetChanged();

					listView.setSelection(expandedPosition);
				} else {
					TranslateAnimation animation;
					// Rows below start delta pixels higher and slide down into place, e.g.
					// expandHeight 120 starts them 120 px up; fillAfter keeps them at the end
					// position.
					animation = new TranslateAnimation(0, 0, -delta, 0);
					animation.setFillAfter(true);
					animation.setAnimationListener(expandListener);
					animation.setDuration(200);

					for (int i = position + 1; i <= listView
							.getLastVisiblePosition(); i++) {
						View view;
						view = listView.getChildAt(i - listView.getFirstVisiblePosition());
						view.startAnimation(animation);
					}

					// expandedPosition is not set on this path; animatedPosition records the
					// target while isExpanding is true.
					isExpanding = true;
					animatedPosition = position;
				}
			} else {
				collapseItem(true);
			}
		}
	}

	protected abstract void initAdapter();

	//-----------------------------------------------------------------
	// Overrides ContactActivity
	//-----------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);

		this.items = new ArrayList();
		listView = (ListView) findViewById(R.id.list);
		// initAdapter must assign adapter here, before it is set on the list.
		initAdapter();
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(true);
		titleView = (TextView) findViewById(R.id.title);

		listView.setOnScrollListener(this);
	}

	//-----------------------------------------------------------------
	//Implements AbsListView.OnScrollListener
	//-----------------------------------------------------------------
	/**
	 * Nothing. Implementation of OnScrollListener interface
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	//-----------------------------------------------------------------
	//Implements AbsListView.OnScrollListener
	//-----------------------------------------------------------------
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// 0 is SCROLL_STATE_IDLE, so any fling or touch scroll blocks expansion until the list
		// stops.
		scrollIdle = (scrollState == 0);
	}
}
