package com.selmerix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selmerix.skin.SkinManager;

/**
 * Display and geometry helpers: density-independent sizes, view corners in screen coordinates and
 * bitmaps from the current skin.
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Converts dp to whole pixels of this display, rounded to nearest.
	 */
	public static int dipToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dipToPixel(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dipToPixels(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int toPixels(Context context, float dp) {
		return dipToPx(context, dp);
	}

	/**
	 * A corner of the view in screen coordinates: 0 is the top-left corner, any other value the
	 * bottom-right one.
	 */
	public static Point getViewLocation(View view, int corner) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Point point = new Point(location[0], location[1]);
		if (corner != 0) {
			point.x += view.getWidth();
			point.y += view.getHeight();
		}
		return point;
	}

	public static Point getCorner(View view, int corner) {
		return getViewLocation(view, corner);
	}

	public static Point getCornerPoint(View view, int corner) {
		return getViewLocation(view, corner);
	}

	public static Point getCornerLocation(View view, int corner) {
		return getViewLocation(view, corner);
	}

	public static Point getCornerOnScreen(View view, int corner) {
		return getViewLocation(view, corner);
	}

	public static Point getLocation(View view, int corner) {
		return getViewLocation(view, corner);
	}

	public static Point getViewCorner(View view, int corner) {
		return getViewLocation(view, corner);
	}

	public static Point locatePoint(View view, int corner) {
		return getViewLocation(view, corner);
	}

	/**
	 * Whether a point in screen coordinates, such as the raw position of a touch, lies on the
	 * view.
	 */
	public static boolean containsPoint(Point point, View view) {
		Point topLeft = getViewLocation(view, 0);
		Point bottomRight = getViewLocation(view, 1);
		return point.x >= topLeft.x && point.x < bottomRight.x
				&& point.y >= topLeft.y && point.y < bottomRight.y;
	}

	public static boolean isPointInView(Point point, View view) {
		return containsPoint(point, view);
	}

	/**
	 * The drawable at this skin attribute index, from the current skin or the default one, as a
	 * bitmap; null when neither skin has it.
	 */
	public static Bitmap loadBitmap(Context context, int skinIndex) {
		return toBitmap(SkinManager.getInstance(context).getDrawable(skinIndex));
	}

	public static Bitmap getBitmap(Context context, int skinIndex) {
		return loadBitmap(context, skinIndex);
	}

	public static Bitmap loadAvatar(Context context, int skinIndex) {
		return loadBitmap(context, skinIndex);
	}

	public static Bitmap loadPhoto(Context context, int skinIndex) {
		return loadBitmap(context, skinIndex);
	}

	public static Bitmap getDefaultAvatar(Context context, int skinIndex) {
		return loadBitmap(context, skinIndex);
	}

	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * A copy of the bitmap with its corners rounded by a radius given in dp.
	 */
	public static Bitmap roundCorners(Context context, Bitmap bitmap, float radiusDp) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = dipToPx(context, radiusDp);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * A copy of the bitmap of the same size, drawn inside a white frame that is frameDp wide.
	 */
	public static Bitmap frameBitmap(Context context, Bitmap bitmap, int frameDp) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int frame = Math.min(dipToPx(context, frameDp), Math.min(width, height) / 2);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height),
				new Rect(frame, frame, width - frame, height - frame), paint);
		return output;
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
