/*
 * Check box with an extra half-checked look: setHalf raises a flag that makes onDraw paint the
 * check_box_half drawable at the button position before the normal drawing. toggle and setChecked
 * both clear the flag first, so any change of checked state ends the half look. isChecked is
 * unaffected by it, and setHalf does not invalidate, so the drawable shows at the next redraw.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import com.selmerix.R;

public class HalfCheckBox extends CheckBox{

	boolean halfChecked = false;
	
	public HalfCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHalf() {
		halfChecked = true;
	}
	
	@Override
	public boolean isChecked() {
		return super.isChecked();
	}
	
	@Override
	public void toggle() {
		clearHalf();
		super.toggle();
	}
	
	@Override
	public void setChecked(boolean checked) {
		clearHalf();
		super.setChecked(checked);
	}
	
	private void clearHalf() {
		halfChecked = false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (halfChecked) {
			// The drawable is loaded on each draw. Its top follows the vertical gravity: bottom
			// gives height minus drawable height, centre gives half that gap (height 48, drawable
			// 32 gives 8), anything else 0.
			Drawable mButtonDrawable = getContext().getResources().getDrawable(R.drawable.check_box_half);
			if (mButtonDrawable!=null) {
				int myDrawableRes = 0;
				int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
				final int buttonHeight = mButtonDrawable.getIntrinsicHeight();
				final int buttonWidth = mButtonDrawable.getIntrinsicWidth();

				switch (verticalGravity) {
				case Gravity.BOTTOM:
					myDrawableRes = getHeight() - buttonHeight;
					break;
				case Gravity.CENTER_VERTICAL:
					myDrawableRes = (getHeight() - buttonHeight) / 2;
					break;
				default:
					myDrawableRes = 0;
					break;
				}
				int bottom = myDrawableRes + buttonHeight;
				// The drawable is placed at the left edge, or the right edge when isRtl is true;
				// super.onDraw runs afterwards and draws over it.
				mButtonDrawable.setBounds(isRtl() ? getWidth()-buttonWidth : 0, myDrawableRes, isRtl() ? getWidth() : buttonWidth, bottom);
				mButtonDrawable.draw(canvas);
			}
		}
		super.onDraw(canvas);
	}

	public boolean isRtl() {
		return false;
	}
	
}
