/*
 * Opens a rename/delete menu for the tapped group; the chosen index goes to
 * GroupRenameDialogListener together with this listener and the group.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;

final class GroupItemClickListener implements AdapterView.OnItemClickListener {
	
	final GroupManagerActivity activity;
	
	GroupItemClickListener(GroupManagerActivity a)
	{
		activity = a;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
    	FlaggedContact group = (FlaggedContact)activity.adapter.getItem(position);
        // Order matters: index 0 is rename and index 1 is delete, and the dialog reports the
        // picked index to its listener.
        String items[] = new String[2];
        items[0] = activity.getString(R.string.rename);
        items[1] = activity.getString(R.string.delete);
        new AlertDialog.Builder(activity)
        	.setTitle(R.string.cmenu_cl_title)
        	.setItems(items, new GroupRenameDialogListener(this, group))
        	.create().show();
	}
}
