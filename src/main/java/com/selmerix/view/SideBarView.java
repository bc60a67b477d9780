/*
 * Hosts a side bar of groups in a ListView that slides in or out sideways by a fixed width. init
 * wires the header views, the list, the adapter and the listener, and must run before the methods
 * that use those fields. startSlide animates this view and topView, and also bottomView when
 * sliding out. onAnimationEnd finishes the change, calls hide after a slide out and reports the
 * result to the listener. show, hide, hideAll and hideHeaders change visibility at once, without
 * animating.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmerix.R;

import java.util.ArrayList;
import java.util.List;

public class SideBarView extends FrameLayout implements Animation.AnimationListener {

	protected GroupListAdapter groupAdapter;
	ListView groupList;

	private View bottomView;
	private View topView;
	private View hideGroupImage;
	private int sidebarWidth;
	public FrameLayout contentLayout;

	com.selmerix.data.DataSource dataSource;
	public SideBarListener listener;

	static final int longPressTimeout = ViewConfiguration
			.getLongPressTimeout();
	int pendingFlag;
	int pendingIndex;
	boolean enabled = true;
	int selectedIndex = -1;
	boolean shown = false;

	Handler handler = new SideBarHandler(this);

	View.OnTouchListener touchListener;

	public View headerView = null;

	private int animationDuration = 300;
	/**
	 * Slide state: 0 idle, 1 sliding in, 2 sliding out. startSlide sets it and only onAnimationEnd
	 * resets it to 0, so a startSlide call during a slide is ignored.
	 */
	private int animationState = 0;

	/* Position of the visible list row containing the point, or -1 */
	static int findPositionAt(SideBarView view, int x, int y) {
		// Walks the visible rows from the first one down and stops at the first row whose
		// rectangle, built from the two corners getViewCorner returns, holds the point. The child
		// index is the position minus the first visible position.
		int position = view.groupList.getFirstVisiblePosition();
		int found = -1;
		for (; position <= view.groupList.getLastVisiblePosition() && found == -1; position++) {
			View child = view.groupList.getChildAt(position - view.groupList.getFirstVisiblePosition());
			if (child != null) {
				Point topLeft = ContactPhotoUtil.getViewCorner(child, 0);
				Point bottomRight = ContactPhotoUtil.getViewCorner(child, 1);
				if (new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y).contains(x, y)) {
					found = position;
				}
			}
		}
		return found;
	}

	/* Whether y lies in the upper half of the row at the given position */
	static boolean isInUpperHalf(SideBarView view, int y, int position) {
		View child = view.groupList.getChildAt(position - view.groupList.getFirstVisiblePosition());
		Point topLeft = ContactPhotoUtil.getViewCorner(child, 0);
		Point bottomRight = ContactPhotoUtil.getViewCorner(child, 1);
		int top = topLeft.y;
		// Compares y with the midpoint of the row's top and bottom. With top 100 and bottom 160
		// the threshold is 130, and a y equal to it counts as upper.
		return y <= (bottomRight.y + top) / 2;
	}

	/* true while a slide animation is in progress */
	public final boolean isAnimating() {
		return animationState != 0;
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected final void startSlide(int state) {

		if (animationState != 0)
			return;
		animationState = state;

		if (animationState == 1 || animationState == 2) {
			// Both directions move by sidebarWidth. Sliding in runs from -width to 0 and sliding
			// out from 0 to -width, while the header animation for a slide out runs from +width
			// back to 0.
			int animationGap = sidebarWidth;
			Animation wholeStitAnimation, headerViewAnimation;
			if (animationState == 1) {
				wholeStitAnimation = new TranslateAnimation(0 - animationGap,
						0, 0, 0);
				headerViewAnimation = new TranslateAnimation(0 - animationGap,
						0, 0, 0);
			} else {
				wholeStitAnimation = new TranslateAnimation(0, 0 - animationGap,
						0, 0);
				headerViewAnimation = new TranslateAnimation(animationGap, 0, 0,
						0);
			}
			wholeStitAnimation.setDuration(animationDuration);
			headerViewAnimation.setDuration(animationDuration);
			wholeStitAnimation
					.setInterpolator(new AccelerateDecelerateInterpolator());
			headerViewAnimation
					.setInterpolator(new AccelerateDecelerateInterpolator());
			// Only the whole-view animation gets the listener, so onAnimationEnd fires for it and
			// not for the header animation.
			wholeStitAnimation.setAnimationListener(this);
			this.startAnimation(wholeStitAnimation);
			this.topView.startAnimation(headerViewAnimation);
			if (animationState == 2) {
				this.bottomView.startAnimation(headerViewAnimation);
			}
		}
	}

	public final void show() {
		setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.GONE);
		hideGroupImage.setVisibility(View.VISIBLE);
		// Fixes the bar at sidebarWidth pixels across, full height and zero weight.
		setLayoutParams(new LinearLayout.LayoutParams(sidebarWidth,
				LayoutParams.MATCH_PARENT, 0.0F));
		requestLayout();
	}

	public final void hide() {
		hideGroupImage.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
		setVisibility(View.GONE);
		requestLayout();
	}

	/**
	 * Unlike hide, leaves bottomView gone and skips requestLayout.
	 */
	public final void hideAll() {
		hideGroupImage.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	public final void hideHeaders() {
		hideGroupImage.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
	}

	public final List getGroups() {
		return groupAdapter.groups;
	}

	public final void selectGroupById(long groupId) {
		// Takes the first group whose id matches. If none matches, the selected position stays as
		// it was and setItems is still called with the same list.
		for (GroupItem h : (List<GroupItem>) groupAdapter.groups) {
			if (((Long) h.id).longValue() == groupId) {
				groupAdapter.selectedPosition = h.position;
				break;
			}
		}
		groupAdapter.setItems(groupAdapter.groups);
	}

	public final void init(View topView, View bottomView,
			FrameLayout contentLayout, com.selmerix.data.DataSource ds, SideBarListener l,
			View.OnTouchListener touchListener) {
		dataSource = ds;
		listener = l;
		this.contentLayout = contentLayout;
		this.topView = topView;
		this.bottomView = bottomView;
		this.bottomView.setClickable(true);
		this.touchListener = touchListener;

		// Converts 85 dp to pixels, rounding to the nearest. At density 1.5 this is 127.5 + 0.5 =
		// 128, and at density 2 it is 170.5, which truncates to 170.
		sidebarWidth = (int) (getResources().getDisplayMetrics().density * 85 + 0.5f);

		this.bottomView.setOnClickListener(new BottomViewClickListener(this));
		hideGroupImage = (ImageView) findViewById(R.id.image_hide_group);
		hideGroupImage.setOnClickListener(new HideGroupClickListener(this));
		groupList = (ListView) findViewById(R.id.group_list_list);

		setVisibility(View.VISIBLE);

		groupAdapter = new GroupListAdapter(this, getContext(),
				R.layout.group_tab_entry, new ArrayList());

		groupList.setCacheColorHint(0);
		groupList.setItemsCanFocus(true);
		groupList.setClickable(true);
		groupList.setVerticalFadingEdgeEnabled(false);
		groupList.setVerticalScrollBarEnabled(false);
		groupList.setAdapter(groupAdapter);
	}

	public final void setGroups(List groups, int selectedIndex) {
		groupAdapter.setItems(groups);
		groupAdapter.selectedPosition = selectedIndex;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animationState == 2) {
			hide();
			// The listener is told before animationState returns to 0, so a startSlide called from
			// inside onSideBarChanged is ignored.
			this.listener.onSideBarChanged(1, 1);
		} else if (animationState == 1) {
			this.listener.onSideBarChanged(0, 1);
		}
		animationState = 0;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
