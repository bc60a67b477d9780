/*
 * Lists quick dial slots, one row per data entry, labelled from 1. A filled slot, a NameTime,
 * shows its name and an image from the base adapter's loader, rounded once loaded. An empty slot
 * shows the activity's not-set text and, except in slot 1, the add icon. Rows are never enabled as
 * list items; instead the image layout of each row carries its zero-based index as a tag and the
 * activity's item click listener.
 */
package com.selmerix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.ui.activity.QuickDialActivity;
import com.selmerix.util.BitmapUtils;
import com.selmerix.view.ImageListAdapter;

import java.util.List;

public final class QuickDialListAdapter extends ImageListAdapter {
	private QuickDialActivity activity;

	public QuickDialListAdapter(QuickDialActivity activity, Context context, List data) {
		super(context, R.layout.fav_item, data,
				R.dimen.image_size_favorite_list);
		this.activity = activity;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled returning false for every row, the list view neither highlights
		// rows nor fires its own item clicks; taps reach the tagged layout instead.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public Object createViewHolder(View view) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.iconA = (ImageView) view.findViewById(R.id.fav_thumnail);
		holder.iconB = (ImageView) view.findViewById(R.id.fav_add);
		holder.textView = (TextView) view.findViewById(R.id.fav_name);
		holder.divider = (View) view.findViewById(R.id.img_layout);
		return holder;
	}

	@Override
	public void onImageLoaded(ImageView view, Bitmap avatar) {
		// The base handling runs first, then the view's bitmap is replaced: a loaded avatar by a
		// copy with rounded corners, radius argument 7, and a null avatar by the activity's
		// default photo.
		super.onImageLoaded(view, avatar);
		if (avatar != null) {
			avatar = BitmapUtils.roundCorners(activity, avatar,
					7);
			view.setImageBitmap(avatar);
		} else {
			view.setImageBitmap(activity.defaultPhoto);
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindView(Object itemData, int position, View convertView) {
		NameTime info = (NameTime)itemData;
		new StringBuilder().append("ItemData[").append(position).append("]:")
				.append(info == null ? "null" : info.name).toString();
		ItemViewHolder holder = (ItemViewHolder) this.getViewHolder(
				convertView, itemData);
		// Shifts to a one-based label, so position 0 reads "1." and position 4 reads "5.".
		position += 1;
		String numberText = position + ".";
		if (info == null) {
			holder.iconA.setVisibility(View.GONE);
			// After the shift, position 1 means the first slot, so an empty first slot never shows
			// the add icon.
			holder.iconB.setVisibility(position == 1 ? View.GONE
					: View.VISIBLE);
			holder.iconB.setImageBitmap(activity.addIcon);
			holder.textView.setText(numberText + activity.noSetText);
		} else {
			holder.iconB.setVisibility(View.GONE);
			holder.iconA.setVisibility(View.VISIBLE);
			this.setImage(holder.iconA, info.time, activity.defaultPhoto);
			holder.textView.setText(numberText + info.name);
		}
		// Undoes the shift so the tag holds the zero-based position, e.g. the row labelled "3." is
		// tagged 2.
		holder.divider.setTag(Integer.valueOf(position - 1));
		holder.divider.setOnClickListener(activity.itemClickListener);
	}
}
