/* Stand-in: MMS model type used by the SMIL media factory in yms/connection/ServerConnection; only the members called there. */
package com.selmerix.mms.model;

import android.content.Context;
import android.net.Uri;

public class MmsPartBase {
    protected final Context context;
    protected final String contentType;
    protected final String src;
    protected Uri uri;
    protected byte[] data;
    protected DrmContent drm;
    private int begin;
    private int duration;

    protected MmsPartBase(Context context, String contentType, String src) {
        this.context = context;
        this.contentType = contentType;
        this.src = src;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void prepare() {
    }
}
