/*
 * Loads contact photos asynchronously. enqueue submits a BitmapLoadTask to a shared three-thread
 * pool; the task fills the soft-reference cache, and BitmapHandler on the main looper receives the
 * result. getCached reads that cache, pause stops task work and drops pending results, and resume
 * lets tasks run again.
 */
package com.selmerix.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmerix.util.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Width in pixels that loaded photos are scaled to.
	 */
	int targetSize;

	boolean paused = false;
	BitmapHandler handler;

	/**
	 * Maps photo id to a SoftReference of Bitmap. Access is synchronized on the map itself,
	 * because pool threads and callers share it.
	 */
	HashMap cache = new HashMap();
	ContactRepository repository;

	private SoftReference cachedDefault;
	/**
	 * Static, so every loader shares one pool, created on the first enqueue.
	 */
	private static ExecutorService executor;


	public ImageLoader(Context context, int size) {
		repository = ContactRepository.getInstance(context);

		this.handler = new BitmapHandler(
			this, context.getMainLooper()
		);

		this.targetSize = size;
	}


	public static Bitmap getPhoto(Context context, long photoId) {
		final ContactRepository repo = ContactRepository.getInstance(context);
		return repo.loadPhoto(photoId);
	}


	/**
	 * The key is the photo id that BitmapLoadTask stores under. Returns null when nothing was
	 * cached or the soft reference was cleared.
	 */
	public final Bitmap getCached(long contactId) {
		Bitmap photo = null;

		synchronized (this.cache) {
			final SoftReference ref =
				(SoftReference) this.cache.get(contactId);

			if (ref != null)
				photo = (Bitmap) ref.get();
		}

		return photo;
	}


	public final Bitmap getDefaultPhoto(Context context)
	{
		// The default avatar is rebuilt when it was never made or has been reclaimed.
		if (cachedDefault == null || cachedDefault.get() == null)
		{
			final Bitmap photo = BitmapUtils.getDefaultAvatar(context, 38);
			cachedDefault = new SoftReference(photo);
		}

		return (Bitmap) cachedDefault.get();
	}


	public final void resume() {
		this.paused = false;
	}


	public void display(ImageView imgView, Bitmap bitmap) {
		imgView.getTag();

		imgView.setImageBitmap(bitmap);
	}


	public final void enqueue(ImageRequest info) {
		// Null requests and photo id 0 are ignored.
		if (info != null && info.photoId != 0)
		{
			final BitmapLoadTask task =
					new BitmapLoadTask(this, info);

			if (executor == null)
				executor = Executors.newFixedThreadPool(3);

			executor.execute(task);
		}
	}


	public final void pause()
	{
		paused = true;
		// Removes queued message 1, the kind BitmapLoadTask posts, so results already loaded are
		// not delivered.
		handler.removeMessages(1);
	}
}
