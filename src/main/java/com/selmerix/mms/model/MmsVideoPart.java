package com.selmerix.mms.model;

import android.content.Context;
import android.net.Uri;

public class MmsVideoPart extends MmsPartBase {
    public MmsVideoPart(Context context, String contentType, String src, DrmContent drm) {
        super(context, contentType, src);
        this.drm = drm;
    }

    public MmsVideoPart(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src);
        this.uri = uri;
    }

    public MmsVideoPart(Context context, Uri uri) {
        super(context, typeOf(context, uri, "video/3gpp"), uri.getLastPathSegment());
        this.uri = uri;
    }
}
