/*
 * Button that builds its state background from two drawables taken from the YLButton styleable
 * attributes, keeping its original background for the normal state, and turns on haptic feedback.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.selmerix.StyleableAttrs;

public class YLButton extends Button {
	private Drawable defaultBackground;

	public YLButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.YLButton);
		// If only one of the two attributes is set, it is used for both the selected and the
		// pressed/focused states.
		Drawable defaultBg = typedArray.getDrawable(0);
		Drawable selectedBg = typedArray.getDrawable(1);
		if ((defaultBg != null) || (selectedBg != null)) {
			StateListDrawable bg = new StateListDrawable();
			if (defaultBg == null) {
				defaultBg = selectedBg;
			} else if (selectedBg == null) {
				selectedBg = defaultBg;
			} else {
				// the first attribute is used for the selected state, the second for pressed and focused
				Drawable swap = selectedBg;
				selectedBg = defaultBg;
				defaultBg = swap;
			}
			// The original background fills the empty state set, which matches when no listed
			// state applies.
			defaultBackground = getBackground();
			// StateListDrawable uses the first matching entry, so selected takes priority over
			// pressed and focused.
			bg.addState(new int[]{android.R.attr.state_selected}, selectedBg);
			bg.addState(new int[]{android.R.attr.state_pressed}, defaultBg);
			bg.addState(new int[]{android.R.attr.state_focused}, defaultBg);
			bg.addState(new int[]{}, defaultBackground);
			setBackgroundDrawable(bg);
		}
		typedArray.recycle();

		// HAPTIC_FEEDBACK_ENABLED
		setHapticFeedbackEnabled(true);
	}
}
