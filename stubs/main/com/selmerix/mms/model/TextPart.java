/* Stand-in: MMS model type used by the SMIL media factory in yms/connection/ServerConnection; only the members called there. */
package com.selmerix.mms.model;

import android.content.Context;

public class TextPart extends MmsPartBase {
    private final int charset;

    public TextPart(Context context, String contentType, String src, int charset, DrmContent drm) {
        super(context, contentType, src);
        this.charset = charset;
        this.drm = drm;
    }

    public TextPart(Context context, String contentType, String src, int charset, byte[] data) {
        super(context, contentType, src);
        this.charset = charset;
        this.data = data;
    }
}
