package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FaceGrid extends GridView {
	public FaceGrid(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public final void toggleVisibility() {
		// A hidden grid is shown and any other state hides it.
		setShown(getVisibility() == GONE);
	}

	public final void setupAdapter(Context context, SmsEditText smsedittext) {
		setAdapter(new FaceAdapter(this, context, smsedittext));
		// The grid starts hidden until toggled or shown.
		setVisibility(GONE);
	}

	public final void setShown(boolean shown) {
		// INVISIBLE is never used.
		int visibility;
		if (shown)
			visibility = VISIBLE;
		else
			visibility = GONE;
		setVisibility(visibility);
	}
}
