/*
 * Handles the rename-group prompt: setValue receives the text field and prefills it with the
 * group's current name, and onConfirm renames the group through the contact manager.
 */
package com.selmerix.ui;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.view.EditTextView;

final class GroupRenameListener extends BooleanClickListener {
	
	private GroupManagerActivity activity;
	private FlaggedContact group;
	
	GroupRenameListener(GroupManagerActivity a, FlaggedContact g)
	{
		activity = a;
		group = g;
	}
	
	@Override
	public final void setValue(Object v)
	{
		super.setValue(v);
		if(group != null && v != null)
			((EditTextView)value).setText(group.getName());		
	}
	
	@Override
	public final void onConfirm(boolean confirm)
	{
		if(confirm)
		{
			String text = ((EditTextView)value).getInputText();
			int code = activity.contactManager.renameGroup(group.getId(), text);
			// 0 means success and refreshes the list; -1 shows the rename error, and any other
			// code, such as -2, shows the create-group error.
			if(code == 0)
				activity.adapter.notifyDataSetChanged();
			else
			{
                int messageId = code == -1 ? R.string.warning_rename_group_err : R.string.warning_create_group_err;
                Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
			}
		}
	}
}
