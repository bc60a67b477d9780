/*
 * Forwards a row click to the activity using the index stored as the view's tag; the tag must be
 * an Integer, or the cast or unboxing throws.
 */
package com.selmerix.ui;

import android.view.View;

final class FavSmsClickListener implements View.OnClickListener {
	
	private FavSmsActivity activity;
	
	FavSmsClickListener(FavSmsActivity a)
	{
		activity = a;
	}
	
    @Override
    public final void onClick(View view)
    {
        Integer index = (Integer)view.getTag();
        activity.handleItemClick(index.intValue());
    }
}
