package com.selmerix.mms.model;

import android.content.Context;

public class TextPart extends MmsPartBase {
    /** MIBenum of UTF-8, the charset of text parts the app writes. */
    private static final int UTF_8 = 106;

    private final int charset;

    private String text;

    public TextPart(Context context, String contentType, String src) {
        super(context, contentType, src);
        this.charset = UTF_8;
    }

    public void setText(String text) {
        this.text = text;
        this.data = text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public String getText() {
        if (text == null && data != null) {
            text = new String(data, charset == UTF_8 ? java.nio.charset.StandardCharsets.UTF_8
                    : java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        return text;
    }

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
