/*
 * Emoji panel view. setup wires four action icons to one shared click handler and gives the face
 * grid an adapter and a touch listener that receives the target SmsEditText. findPositionAt maps a
 * point to the visible grid cell whose on-screen rectangle, built from two corner points, contains
 * it. Visibility goes through setShown, which show and toggle both call. setup must run before
 * findPositionAt, because faceGrid is only assigned there.
 */
package com.selmerix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.view.SmsEditText;

/**
 * 表情面板
 */
public class FaceArea extends LinearLayout {

	/*图栏*/
	GridView faceGrid;

	Context context;

	SwipeDismissListener callback;

	// Returns the visible grid position whose cell contains the given point, or -1
	static int findPositionAt(FaceArea area, int x, int y) {
		int position = area.faceGrid.getFirstVisiblePosition();
		int found = -1;
		// Child views are indexed from the first visible position, so position minus that value
		// picks the child; the loop also ends as soon as a match is stored, so the first
		// containing cell wins.
		for (; position <= area.faceGrid.getLastVisiblePosition() && found == -1; position++) {
			View child = area.faceGrid.getChildAt(position - area.faceGrid.getFirstVisiblePosition());
			if (child != null) {
				Point topLeft = BitmapUtils.getCornerLocation(child, 0);
				Point bottomRight = BitmapUtils.getCornerLocation(child, 1);
				if (new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y).contains(x, y)) {
					found = position;
				}
			}
		}
		return found;
	}

	static Point getChildLocation(GridView grid, int index) {
		return BitmapUtils.getCornerLocation(grid.getChildAt(index), 0);
	}

	public FaceArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private int[] iconIds = new int[]{R.id.camera, R.id.record, R.id.image, R.id.audio};
	/**
	 * Parallel to iconIds: the icon at index i gets tags[i], so the camera icon carries 2 and the
	 * audio icon 1.
	 */
	private int[] tags = new int[]{2, 4, 0, 1};
	/**
	 * One listener instance, created with this panel, is shared by all four icons; only the tag
	 * set in setup differs between them.
	 */
	private OnClickListener clickListener = new FaceIconClickListener(this);

	public final void setup(Activity activity, SwipeDismissListener callback, final SmsEditText input) {
		this.callback = callback;

		for (int i = 0; i < iconIds.length; i++) {
			ImageView icon = (ImageView) findViewById(iconIds[i]);
			icon.setTag(tags[i]);
			icon.setOnClickListener(clickListener);
		}

		FaceGridAdapter adapter = new FaceGridAdapter(this);

		GridView grid = (GridView) findViewById(R.id.face_grid);
		grid.setAdapter(adapter);
		faceGrid = grid;
		faceGrid.setOnTouchListener(new FaceGridTouchListener(this, input));
	}

	public final void init(Activity activity, SwipeDismissListener callback, SmsEditText input) {
		setup(activity, callback, input);
	}

	public final void show(boolean show) {
		setShown(show);
	}

	public final void toggle() {
		// Only GONE counts as hidden here, so an INVISIBLE panel is switched to GONE rather than
		// shown.
		setShown(getVisibility() == GONE);
	}

	public final void setShown(boolean show) {
		setVisibility(show ? VISIBLE : GONE);
	}
}
