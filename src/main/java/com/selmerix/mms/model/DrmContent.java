package com.selmerix.mms.model;

import android.net.Uri;

public class DrmContent {
    private final String contentType;
    private final Uri uri;
    private final byte[] data;

    public DrmContent(String contentType, Uri uri, byte[] data) {
        this.contentType = contentType;
        this.uri = uri;
        this.data = data;
    }

    public String getOriginalContentType() {
        return contentType;
    }
}
