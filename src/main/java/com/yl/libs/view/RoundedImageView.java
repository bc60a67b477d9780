/*
 * Uses MaskImageView with no mask bitmap, so images are drawn clipped to a white circle.
 */
package com.yl.libs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class RoundedImageView extends MaskImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap getMaskBitmap() {
        return null;
    }

}
