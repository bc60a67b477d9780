/*
 * Passes the Integer index stored in the clicked view's tag to the activity's item-click handling;
 * a missing or non-Integer tag throws.
 */
package com.selmerix.ui;

import android.view.View;

final class UnreadSelectClickListener implements View.OnClickListener {
	
	private UnreadActivity activity;

	UnreadSelectClickListener(UnreadActivity a)
	{
		activity = a;
	}
	
    @Override
    public final void onClick(View view)
    {
        Integer value = (Integer)view.getTag();
        activity.handleItemClick(value.intValue());
    }
}
