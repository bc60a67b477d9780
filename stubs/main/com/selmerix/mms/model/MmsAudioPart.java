/* Stand-in: MMS model type used by the SMIL media factory in yms/connection/ServerConnection; only the members called there. */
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
}
