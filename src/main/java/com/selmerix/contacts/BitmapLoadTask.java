/*
 * Background job that loads one photo by id from the loader's repository and scales it to the
 * loader's target width. It stores the result in the shared soft-reference cache, then posts
 * message 1, carrying itself, to the loader's handler.
 */
package com.selmerix.contacts;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;

import java.lang.ref.SoftReference;

final class BitmapLoadTask implements Runnable {

	private ImageLoader loader;
	protected long key;

	ImageRequest request;


	public BitmapLoadTask(ImageLoader loader,
							ImageRequest req) {
		this.loader = loader;
		this.key = req.photoId;
		this.request = req;
	}


	@Override
	public final void run() {
		// Does nothing when the loader is paused or the thread has been interrupted.
		if (loader.paused)
			return;

		if (Thread.interrupted())
			return;

		Bitmap bitmap = null;

		try
		{
			final Bitmap source = loader.repository.loadPhoto(this.key);
			
			if (source != null)
			{
				final Matrix matrix = new Matrix();
				final int w = source.getWidth();
				final int h = source.getHeight();

				// One factor scales both axes, so the aspect ratio is kept; for example, width 96
				// with targetSize 48 gives 0.5.
				final float scale = loader.targetSize / (float) w;

				if (w > 0 && h > 0)
				{
					matrix.setScale(scale, scale);
					
					bitmap = Bitmap.createBitmap(
						source, 0, 0, w, h, matrix, true);
				}
			}
		}
		catch (OutOfMemoryError e)
		{ }


		if (bitmap != null)
		{
			// The cache is locked because several pool threads and getCached share it.
			synchronized (loader.cache) {
				loader.cache.put(
					this.key,
					new SoftReference(bitmap));
			}

			// If the thread was interrupted, no message is posted, but the bitmap stays cached.
			if (!Thread.interrupted())
			{
				final Message msg = new Message();
				msg.what = 1;
				msg.obj = this;

				loader.handler.sendMessage(msg);
			}
		}
	}
}
