package com.selmerix.contacts;

import android.widget.ImageView;

public final class ImageRequest {

	/**
	 * id of the photo to load
	 */
	public long photoId;

	/**
	 * ImageView to load the photo into
	 */
	public ImageView view;

}
