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

    public String getContentType() {
        return contentType;
    }

    public String getSrc() {
        return src;
    }

    public Uri getUri() {
        return uri;
    }

    /** Bytes of the part: the data it holds, else what its Uri points at. */
    public byte[] getData() {
        if (data == null && uri != null) {
            java.io.InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } catch (Exception e) {
                return new byte[0];
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException e) {
                    }
                }
            }
        }
        return data;
    }

    /** Content type of a picked Uri, from the resolver or the file name. */
    protected static String typeOf(Context context, Uri uri, String fallback) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? fallback : type;
    }
}
