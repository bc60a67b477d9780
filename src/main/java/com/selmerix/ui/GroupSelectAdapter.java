/*
 * Lists contact groups for GroupListActivity and highlights the selected one. Each row's tag holds
 * its group id as a Long. Clicking a row passes that id to selectGroup and redraws the host's
 * group adapter so the highlight moves. The selection is read from hostActivity.selectedGroupId
 * each time a row is bound.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;
import com.selmerix.view.ItemAdapter;

import java.util.List;

final class GroupSelectAdapter extends ItemAdapter implements View.OnClickListener, View.OnCreateContextMenuListener {
	private GroupListActivity hostActivity;

	public GroupSelectAdapter(GroupListActivity activity, Context context, int resource, List elements) {
		super(context, resource, elements);
		hostActivity = activity;
	}

	/**
	 * The tag is reset on every bind because recycled views still carry the id of the group they
	 * showed before. The selected row gets theme background 142 and text color 9; every other row
	 * gets 143 and 8.
	 */
	private void bindGroupView(FlaggedContact group, View convertView) {
		convertView.setTag(Long.valueOf(group.getId()));
		TextView displayname = (TextView) convertView.findViewById(R.id.group_name);
		int iconId;
		boolean selected = group.getId() == hostActivity.selectedGroupId;
		iconId = 143;
		if (selected) {
			iconId = 142;
		}
		convertView.setBackgroundDrawable(hostActivity.presenter.getSkinResources().getDrawable(iconId));
		displayname.setText(group.getName());
		int textColorLevel = 8;
		if (selected) {
		  textColorLevel = 9;
		}
		displayname.setTextColor(hostActivity.presenter.getSkinResources().getColor(textColorLevel));
	}

	@Override
	public final void bindView(Object info, int position, View view) {
		bindGroupView((FlaggedContact) info, view);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			convertView.setOnClickListener(this);
			convertView.setOnCreateContextMenuListener(this);
		}
		bindGroupView((FlaggedContact) getItem(position), convertView);
		return convertView;
	}

	@Override
	public final void onClick(View view) {
		Long groupId = (Long) view.getTag();
		GroupListActivity.switchToGroup(hostActivity, groupId);
		hostActivity.groupAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
	}
}
