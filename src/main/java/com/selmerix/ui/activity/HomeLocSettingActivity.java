/*
 * Lets the user drag a tip label across a black overlay that covers the whole window, and stores
 * where it ends up through PhoneLocator. onCreate adds a footer bar at the bottom and the tip,
 * placed at its saved position, straight into the decor view, then listens for touches on that
 * view. A down event inside the tip's on-screen rectangle starts a drag. Each move shifts the tip
 * by the finger's travel since the previous event, clamped to the screen, and the up event saves
 * the position. The position is also saved on destroy and whenever moveTipToCenter runs.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.PhoneLocator;
import com.selmerix.ui.HomeLocToggleListener;

public class HomeLocSettingActivity extends ContactActivity implements
		OnTouchListener {
	
	@Override
	public final void onDataChanged(ContactRepository repository, DataEvent event) {
	}
	/**
	 * True from a down event that lands inside the tip until the next up event; move events do
	 * nothing while it is false.
	 */
	private boolean dragging = false;
	/**
	 * When true, a drag changes only the vertical margin. Only onTouch reads it.
	 */
	public boolean horizontalLocked = false;
	TextView tipView;
	/**
	 * Left margin that moveTipToCenter applies. It is computed once in onCreate.
	 */
	int centerLeft = 0;
	/**
	 * Last raw touch point of the current drag, so each move adds only the travel since the
	 * previous event and not since the drag began.
	 */
	private int touchStartX = 0;
	private int touchStartY = 0;
	ViewGroup rootView ;
	private View footBar;

	// Moves the tip to the horizontal center, keeps its vertical position and saves it.
	public static void moveTipToCenter(HomeLocSettingActivity activity) {
		// Corner 0 is the one onTouch treats as the tip's top-left, so the tip keeps its current
		// height on screen while only its horizontal position changes.
		Point lt = BitmapUtils.getCornerOnScreen(activity.tipView, 0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.tipView
				.getLayoutParams();
		lp.leftMargin = activity.centerLeft;
		lp.topMargin = lt.y;
		activity.rootView.updateViewLayout(activity.tipView, lp);
		PhoneLocator.savePopupPosition(activity, activity.tipView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) getWindow().getDecorView();
		rootView.setBackgroundColor(this.getResources().getColor(android.R.color.black));
		LayoutInflater inflater = LayoutInflater.from(this);
		footBar = inflater.inflate(R.layout.homeloc_footbar, null);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.BOTTOM|Gravity.CENTER;
		rootView.addView(footBar, lp);
		CheckBox cb = (CheckBox) footBar.findViewById(R.id.checkbox);
		cb.setOnClickListener(new HomeLocToggleListener(this));
		
		inflater = LayoutInflater.from(this);
		tipView = (TextView) inflater
				.inflate(R.layout.homeloc_tip_layout, null);
		
		
		// The saved top-left corner places the tip and also seeds the touch start point.
		Point rt = PhoneLocator.computePopupPosition(this, tipView);
		
		touchStartX = rt.x;
		touchStartY = rt.y;
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		
		lp.leftMargin=rt.x;
		lp.topMargin=rt.y;
		lp.width = tipView.getMeasuredWidth();
		lp.height = tipView.getMeasuredHeight();
		rootView.addView(tipView, lp);
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		
		// Both specs allow up to 10000 px, so the tip reports the size it wants rather than a
		// size forced on it.
		int w = View.MeasureSpec.makeMeasureSpec(10000,
				View.MeasureSpec.AT_MOST);
		int h = View.MeasureSpec.makeMeasureSpec(10000,
				View.MeasureSpec.AT_MOST);
		tipView.measure(w, h);
		
		// Example: a 480 px wide screen and a tip measured at 400 px give a left margin of 40.
		centerLeft = (width - tipView.getMeasuredWidth()) / 2;
		rootView.setOnTouchListener(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PhoneLocator.savePopupPosition(this, tipView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// A down event outside the tip's rectangle, built from its two screen corners, starts
			// no drag.
			if (!dragging) {
				Point lt = BitmapUtils.getCornerOnScreen(tipView,0);
				Point rb = BitmapUtils.getCornerOnScreen(tipView,1);
				Rect r = new Rect(lt.x, lt.y, rb.x, rb.y);
				if (r.contains(x, y)) {
					dragging = true;
					touchStartX = x;
					touchStartY = y;
				}

			}

			break;
		case MotionEvent.ACTION_UP:

			if (dragging) {
				PhoneLocator.savePopupPosition(
						this, tipView);
			}
			dragging = false;

			break;
		case MotionEvent.ACTION_MOVE:

			DisplayMetrics dm = new DisplayMetrics();
			dm=this.getApplicationContext().getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			int w = tipView.getMeasuredWidth();
			int h = tipView.getMeasuredHeight();

			if (dragging) {
				
				FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) tipView
						.getLayoutParams();
				if (!horizontalLocked) {
					// Example: margin 100, last x 200 and new x 230 give a margin of 130.
					lp.leftMargin += x - touchStartX;
				}

				// The right edge is clamped before the left edge, so a tip wider than the screen
				// ends at 0. With width 480 and w 500 the margin becomes -20 and then 0.
				if (lp.leftMargin + w > width) {
					lp.leftMargin = width - w;
				}
				if (lp.leftMargin < 0) {
					lp.leftMargin = 0;
				}

				lp.topMargin += y - touchStartY;

				if (lp.topMargin + h > height) {
					lp.topMargin = height - h;
				}
				if (lp.topMargin < 0) {
					lp.topMargin = 0;
				}
				rootView.updateViewLayout(tipView, lp);
				// The current point becomes the base for the next move's delta.
				touchStartX = x;
				touchStartY = y;
			}
			break;

		default:
			break;
		}

		// Returning false leaves the event unconsumed by this listener.
		return false;
	}

}
