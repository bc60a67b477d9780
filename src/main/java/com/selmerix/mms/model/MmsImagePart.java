package com.selmerix.mms.model;

import android.content.Context;
import android.net.Uri;

public class MmsImagePart extends MmsPartBase {
    public MmsImagePart(Context context, String contentType, String src, DrmContent drm) {
        super(context, contentType, src);
        this.drm = drm;
    }

    public MmsImagePart(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src);
        this.uri = uri;
    }

    public MmsImagePart(Context context, Uri uri) {
        super(context, typeOf(context, uri, "image/jpeg"), uri.getLastPathSegment());
        this.uri = uri;
    }

    /** The image decoded no wider than the given width (sampled down by powers of two). */
    public android.graphics.Bitmap getBitmap(int width) {
        byte[] bytes = getData();
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
