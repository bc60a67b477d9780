/*
 * Draws a bitmap clipped to a shape: the bitmap from getMaskBitmap, or a white circle when that
 * returns null. onDraw paints the shape into an offscreen layer, then draws the image with SRC_IN
 * so only pixels over the shape remain, and merges the layer back. The set-image overrides record
 * whether the content came from a resource id, which changes placement in stretch mode. Drawables
 * that are not a BitmapDrawable fall back to normal ImageView drawing.
 */
package com.yl.libs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskImageView extends ImageView {

    PaintFlagsDrawFilter drawFilter;
    Bitmap sourceBitmap;
    /**
     * The mask image
     */
    Bitmap mask;
    boolean stretch = false;

    private int imageResId = 0;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMask();
    }

    /**
     * Runs inside the MaskImageView constructor, so a subclass override of getMaskBitmap executes
     * before that subclass's own field initializers and constructor body.
     */
    private void initMask() {

        mask = getMaskBitmap();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
    }

    protected void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    protected Bitmap getMaskBitmap() {
        // if returned maskbitmap is null, this view is a round image view
        return null;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {

            sourceBitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            // A recycled or null bitmap draws nothing at all, not even the superclass content.
            if (sourceBitmap != null && !sourceBitmap.isRecycled())
            {

                Paint paint = new Paint();

                paint.setFilterBitmap(false);

                canvas.setDrawFilter(drawFilter);

                int pl = getPaddingLeft();
                int pr = getPaddingRight();
                int pt = getPaddingTop();
                int pb = getPaddingBottom();

                RectF dstRectf = new RectF(pl, pt, getWidth() - pr, getHeight() - pb);
                RectF dstRectf2 = new RectF(pl, pt, getWidth() - pr, getHeight() - pb);
                Rect src = new Rect(0, 0, sourceBitmap.getWidth(),
                        Math.min(sourceBitmap.getHeight(), sourceBitmap.getWidth()));

                // The layer isolates compositing, so SRC_IN combines the image with the shape only
                // and not with what is already on the canvas.
                int layerId = canvas.saveLayer(dstRectf, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG
                        );

                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                // h is the bitmap height that matches the view's aspect ratio at the full bitmap
                // width.
                int h = getHeight() * width / getWidth();

                int w = width;

                if (!stretch) {
                    // Tall bitmaps keep their top slice: a 200x400 bitmap in a 100x100 view gives
                    // h 200 and src (0,0,200,200). Wide bitmaps are cropped around the center: a
                    // 400x200 bitmap gives w 200 and src (100,0,300,200).
                    if (height >= h) {
                        src.set(0, 0, width, h);
                    } else {
                        w = getWidth() * height / getHeight();
                        src.set((width - w) / 2, 0, (width - w) / 2 + w, height);
                    }
                } else {
                    src.set(0, 0, width, height);
                    // Resource images are drawn at their pixel size, centered in the view: a 60x60
                    // bitmap in a 100x100 view lands at (20,20,80,80). Other images fill the
                    // padded area.
                    if (imageResId != 0) {
                        int vw = getWidth(), vh = getHeight();
                        dstRectf2.set((vw - width) / 2,
                                (vh - height) / 2,
                        width + (vw - width) / 2,
                        height + (vh - height) / 2);
                    } else {
                        dstRectf2 = dstRectf;
                    }
                }


                // The shape always uses the padded rectangle, so in stretch mode any part of the
                // image outside it is cut away.
                if (mask != null) {
                    Rect r = new Rect(0, 0, mask.getWidth(), mask.getHeight());
                    canvas.drawBitmap(mask, r, dstRectf, paint);
                } else {
                    paint.setAntiAlias(true);//设置画笔无锯齿
                    canvas.drawARGB(0, 0, 0, 0); //填充整个Canvas
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(dstRectf.centerX(), //圆心的x坐标
                            dstRectf.centerY(), //圆心的y坐标
                            dstRectf.width() / 2, //半径
                            paint);//画笔
                }

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, src, dstRectf2, paint);
                paint.setXfermode(null);
                // Restore the layer
                canvas.restoreToCount(layerId);

            }
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    public void setImageResource(int resId) {
        imageResId = resId;
        super.setImageResource(resId);
    }

    /**
     * Sets a Bitmap as the content of the MaskImageView.
     *
     * @param bm The bitmap to set
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        imageResId = 0;

        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageResId = 0;
        super.setImageDrawable(drawable);
    }

}
