package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FaceGrid extends GridView {
	public FaceGrid(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public final void toggleVisibility() {
		// 8 is View.GONE, so a hidden grid is shown and any other state hides it.
		setShown(getVisibility() == 8);
	}

	public final void setupAdapter(Context context, SmsEditText smsedittext) {
		setAdapter(new FaceAdapter(this, context, smsedittext));
		// The grid starts hidden until toggled or shown.
		setVisibility(8);
	}

	public final void setShown(boolean shown) {
		// 0 is View.VISIBLE and 8 is View.GONE; INVISIBLE is never used.
		int visibility;
		if (shown)
			visibility = 0;
		else
			visibility = 8;
		setVisibility(visibility);
	}
}
