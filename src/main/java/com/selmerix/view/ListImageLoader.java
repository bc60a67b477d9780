/*
 * Image loader that tells its ImageListAdapter after each base display, so the adapter can drop
 * the view from its pending set; the thumbnail size is taken from the adapter.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmerix.contacts.ImageLoader;

/**
 * the image loader for async image loading, will call adapter.onImageLoaded
 * 
 */
final class ListImageLoader extends ImageLoader {

    private ImageListAdapter adapter;

    public ListImageLoader(ImageListAdapter adapter, Context context) {
        super(context, adapter.imageSize);
        this.adapter = adapter;
    }

    @Override
    public final void display(ImageView view, Bitmap bitmap) {
        super.display(view, bitmap);
        this.adapter.onImageLoaded(view, bitmap);
    }

}
