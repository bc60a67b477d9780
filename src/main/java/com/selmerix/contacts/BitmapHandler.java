/*
 * Delivers loaded bitmaps to their views on this handler's looper. A what-1 message carries a
 * BitmapLoadTask. Its key is looked up in the loader's soft-reference cache, and the bitmap is
 * displayed only if it is still alive and the request still wants that photo.
 */
package com.selmerix.contacts;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

final class BitmapHandler extends Handler {
	private ImageLoader cache;

	public BitmapHandler(ImageLoader cache, Looper looper) {
		super(looper);
		this.cache = cache;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// While the loader is paused, incoming load results are dropped rather than queued.
			if (!cache.paused) {
				BitmapLoadTask bmpTask = (BitmapLoadTask) msg.obj;
				if (bmpTask != null) {
					long key = bmpTask.key;
					if (key != 0) {
						Bitmap bmp;
						// Holds the map's lock so the lookup and the removal of a cleared soft
						// reference happen as one step.
						synchronized (cache.cache) {
							
							SoftReference cached = (SoftReference) cache.cache
									.get(key);
							if (cached == null) {
								return;
							}
							
							bmp = (Bitmap) cached.get();
							if (bmp == null) {
								cache.cache.remove(Long.valueOf(key));
								return;
							}
						}

						// Shows the bitmap only while the request's photoId still equals the key
						// that was loaded.
						if (bmpTask.request.photoId == key) {
							cache.display(bmpTask.request.view, bmp);
						}
					}
				}
			}
		}
	}
}
