package com.selmerix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Image-row adapter of BaseImageListActivity: every row is bound by the activity's bindItem.
 */
final class ImageListAdapter extends com.selmerix.view.ImageListAdapter {
	private BaseImageListActivity activity;

	ImageListAdapter(BaseImageListActivity activity, Context context, int layoutRes, ArrayList items, int imageSizeRes) {
		super(context, layoutRes, items, imageSizeRes);
		this.activity = activity;
	}

	@Override
	public void bindView(Object item, int position, View convertView) {
		activity.bindItem(item, position, convertView);
	}

	/**
	 * Loads the picture of one row into its image view, the default picture showing until then.
	 */
	final void updateItemImage(View lineView, int pos, ImageView imageView, long id) {
		loadImage(imageView, id);
	}
}
