/*
 * Binds group entries to list rows, showing each entry's name and a photo loaded by the base image
 * adapter, on alternating skin background colors.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.view.ImageListAdapter;

import java.util.List;

final class GroupListAdapter extends ImageListAdapter {
	private GroupListActivity activity;

	public GroupListAdapter(final GroupListActivity activity,
			final Context ctx, final int resource, final List objects) {
		super(ctx, resource, objects,R.dimen.image_size_conatct_list);
		this.activity = activity ;
	}

	@Override
	public final Object createViewHolder(final View view) {
		// The holder keeps the icon and name views so bindView need not look them up on every
		// bind.
		SimpleViewHolder holder = new SimpleViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.cl_thumnail);
		holder.text = (TextView) view.findViewById(R.id.cl_displayname);
		return holder;
	}

	@Override
	public final void bindView(final Object item, final int position,
			final View view) {
		SimpleViewHolder holder;
		Contact group = (Contact) item;
		holder = (SimpleViewHolder) getViewHolder(view, group);
		// Pending entries show the my-card string instead of their own name.
		if(group.isPending()){
			holder.text.setText(R.string.contact_mycard);
		}else{
			holder.text.setText(group.getName());
		}
		loadImage(holder.icon, group.getPhotoId());
		// alternate row background colors
		int index;
		// Parity is compared with the row count, so the last row always gets index 23: with 5
		// rows, position 4 gets 23 and position 3 gets 22.
		if ((position % 2) != (getCount() % 2)) {
			index=23;
		} else {
			index=22;
		}
		view.setBackgroundColor(activity.presenter.getSkinResources().getColor(index));
	}
}
