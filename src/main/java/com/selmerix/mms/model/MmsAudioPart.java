package com.selmerix.mms.model;

import android.content.Context;
import android.net.Uri;

public class MmsAudioPart extends MmsPartBase {
    public MmsAudioPart(Context context, String contentType, String src, DrmContent drm) {
        super(context, contentType, src);
        this.drm = drm;
    }

    public MmsAudioPart(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src);
        this.uri = uri;
    }

    public MmsAudioPart(Context context, Uri uri, Region region) {
        super(context, typeOf(context, uri, "audio/amr"), uri.getLastPathSegment());
        this.uri = uri;
        this.region = region;
    }

    private Region region;

    public Region getRegion() {
        return region;
    }
}
