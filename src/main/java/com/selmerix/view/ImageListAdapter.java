/*
 * Base adapter that fills list image views from an asynchronous loader while the list scrolls.
 * setImage shows a cached bitmap at once, or shows a default and records the view as pending. A
 * fling pauses the loader, and a later idle or touch-scroll state resumes it and re-enqueues every
 * pending view. The loader calls onImageLoaded after each display, which drops the view from the
 * pending set. This pausing only happens if the adapter is also registered as the list's scroll
 * listener.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.selmerix.contacts.ImageRequest;

import java.util.HashSet;
import java.util.List;

/**
 * base class for adapter with images
 * 
 */
public abstract class ImageListAdapter extends ItemAdapter implements AbsListView.OnScrollListener {

    /**
     * Image views still showing a default bitmap while they wait for their photo.
     */
    private HashSet loadingViews = new HashSet();
    private ListImageLoader loader;
    private boolean paused = false;

    protected int imageSize;

    public ImageListAdapter(Context context, int layoutRes, List items, int imageSizeRes) {
        super(context, layoutRes, items);

        this.imageSize = context.getResources().getDimensionPixelSize(imageSizeRes);
        // imageSize is assigned first because the loader's constructor reads it from this adapter.
        this.loader = new ListImageLoader(this, context);
    }

    public final void resume() {
        this.paused = false;
        this.loader.resume();
    }

    public final void loadImage(ImageView imageView, long photoId) {
        this.setImage(imageView, photoId, loader.getDefaultPhoto(imageView.getContext()));
    }

    /**
     * set image view
     * 
     * @param defaultBitmap no cache in memory, display default image
     */
    public final void setImage(ImageView imageView, long photoId, Bitmap defaultBitmap) {
        // The request object lives in the image view's tag and is reused on rebinding, so a
        // recycled view's request switches to the new photo id.
        ImageRequest req = (ImageRequest) imageView.getTag();
        if (req == null) {
            req = new ImageRequest();
            imageView.setTag(req);
        }

        req.photoId = photoId;
        req.view = imageView;

        // A photo id of 0 means no photo: the default is shown and nothing is loaded.
        if (req.photoId != 0) {
            // if cached, set cached to view
            Bitmap cached = this.loader.getCached(req.photoId);
            // if not cached,
            if (cached == null) {
                this.loadingViews.add(imageView);
                // set default image to view
                imageView.setImageBitmap(defaultBitmap);
                // if not paused, enqueue image async-loader
                if (!this.paused) {
                    this.loader.enqueue(req);
                }
            } else {
                imageView.setImageBitmap(cached);
                this.loader.display(imageView, cached);
            }
        } else {
            imageView.setImageBitmap(defaultBitmap);
            this.loader.display(imageView, defaultBitmap);
        }
    }

    /**
     * on bitmap is loaded to view
     */
    public void onImageLoaded(final ImageView imageView, final Bitmap bitmap) {
        this.loadingViews.remove(imageView);
    }

    public final void pause() {
        this.paused = true;
        this.loader.pause();
        // Unlike a fling, pause() also empties the pending set, so a later idle state re-enqueues
        // nothing that was waiting before the pause.
        this.loadingViews.clear();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // do nothing
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                this.paused = true;
                this.loader.pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.paused = false;
                this.loader.resume();
                for (Object view2 : this.loadingViews) {
                    ImageView imageView = (ImageView) view2;
                    this.loader.enqueue((ImageRequest) imageView.getTag());
                }
                break;
            default:
                break;
        }
    }

}
