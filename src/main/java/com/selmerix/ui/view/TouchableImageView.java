/*
 * Lets the user drag and pinch-zoom a bitmap by rewriting the ImageView's image matrix.
 * applyBitmap scales the image to fit the view, centers it along the other axis, and sets the
 * minimum zoom to the fit scale divided by 2.5; in centered mode it leaves the matrix unscaled.
 * onTouch snapshots drawMatrix into savedMatrix when a gesture starts and rebuilds drawMatrix from
 * that snapshot on each move, so offsets and scale count from the gesture start. After every move
 * the edges are clamped so an image larger than the view shows no gap. updateViewSize falls back
 * to the display size while the view is not yet measured.
 */
package com.selmerix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 ** touchable imageview
 **/
public class TouchableImageView extends ImageView implements View.OnTouchListener {

	private boolean centered;

	private Bitmap bitmap;

	private int imageWidth;
	private int imageHeight;
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * drawMatrix is what is displayed; savedMatrix holds its state at the start of the current
	 * gesture.
	 */
	private Matrix drawMatrix;
	private Matrix savedMatrix;
	private PointF startPoint;

	/**
	 * Pivot of the pinch, which can be moved to the view center when the zoomed image is smaller
	 * than the view.
	 */
	private PointF midPoint;
	private float startDistance;
	/**
	 * Lowest allowed x scale, set by applyBitmap; pinching below it snaps back to it.
	 */
	private float minScale;

	private static final int GESTURE_START = 0;
	private static final int GESTURE_DRAG = 1;
	private static final int GESTURE_ZOOM = 2;

	private int touchMode;

	public TouchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawMatrix = new Matrix();
		savedMatrix = new Matrix();
		startPoint = new PointF();
		midPoint = new PointF();
		minScale = 0.0f;
		touchMode = GESTURE_START;

		setOnTouchListener(this);
	}

	/**
	 * Routed through applyBitmap so that a plain setImageBitmap also gets the fit-to-view matrix.
	 */
	public void setImageBitmap(Bitmap bm) {
		applyBitmap(bm, false);
	}

	public final void applyBitmap(Bitmap bm, boolean doCenter) {
		centered = doCenter;
		bitmap = bm;
		super.setImageBitmap(bm);
		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			drawMatrix = new Matrix();
			savedMatrix.set(drawMatrix);

			if (!centered) {
				setScaleType(ImageView.ScaleType.MATRIX);
				updateViewSize();

				// determine fit mode according to the image ratio
				boolean fitHeight = (float)imageWidth / (float)imageHeight > (float)viewWidth / (float)viewHeight;
				float initialScale = fitHeight ? (float)viewWidth / (float)imageWidth : (float)viewHeight / (float)imageHeight;
				minScale = initialScale / 2.5f;

				int w = (int)(imageWidth * initialScale);
				int h = (int)(imageHeight * initialScale);
				int posX = 0;
				int posY = 0;
				if (fitHeight) {
					posY = viewHeight / 2 - h / 2;
				} else {
					posX = viewWidth / 2 - w / 2;
				}
				drawMatrix.postScale(initialScale, initialScale, 0, 0);
				drawMatrix.postTranslate(posX, posY);
				setImageMatrix(drawMatrix);
			} else {
				setScaleType(ImageView.ScaleType.CENTER);
			}
			setImageMatrix(drawMatrix);
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Holds the masked action code, not a pointer index.
		int pointerIndex = event.getAction() & MotionEvent.ACTION_MASK;
		switch (pointerIndex) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(drawMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = GESTURE_DRAG;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				savedMatrix.set(drawMatrix);
				touchMode = GESTURE_START;
				break;
			case MotionEvent.ACTION_MOVE: {
				drawMatrix.set(savedMatrix);
				if (touchMode == GESTURE_DRAG) {
					// fitMode(0) reads the current scale: the image is dragged only along axes
					// where it exceeds the view, and mode 3 (fits both ways) leaves it still.
					int fitMode = fitMode(0.0f);
					switch (fitMode) {
						case 0:
							drawMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
							break;
						case 1:
							drawMatrix.postTranslate(0, event.getY() - startPoint.y);
							break;
						case 2:
							drawMatrix.postTranslate(event.getX() - startPoint.x, 0);
							break;
					}
				} else if (touchMode == GESTURE_ZOOM) {
					float distance = spacing(event);
					if (distance > 10) {
						// Ratio to the finger spacing at pinch start, applied to savedMatrix, so
						// fingers moving from 200 px to 300 px apart give 1.5x the starting zoom.
						float scale = distance / startDistance;
						fitMode(scale);
						drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						// limit the minimal size under the current screen size
						float scaleChecker[] = new float[9];
						drawMatrix.getValues(scaleChecker);
						if (scaleChecker[Matrix.MSCALE_X] < minScale) {
							// setScale replaces the whole matrix and drops its translation; the
							// centering below then places the image again.
							drawMatrix.setScale(minScale, minScale, midPoint.x, midPoint.y);
						}
						updateViewSize();
						// align center when the image size is smaller
						// then the view size after zoom out
						float m[] = new float[9];
						drawMatrix.getValues(m);
						float currentWidth = imageWidth * m[Matrix.MSCALE_X];
						float currentHeight = imageHeight * m[Matrix.MSCALE_Y];
						float offsetX = m[Matrix.MTRANS_X];
						if (currentWidth < viewWidth) {
							// E.g. view width 480 and scaled width 300 give offsetX 240 - 150 =
							// 90. The pivot also moves to the view center for the rest of this
							// pinch.
							offsetX = viewWidth / 2 - currentWidth / 2;
							drawMatrix.postTranslate(offsetX - m[Matrix.MTRANS_X], 0);
							midPoint.x = viewWidth / 2;
						}
						if (currentHeight < viewHeight) {
							float offsetY = viewHeight / 2 - currentHeight / 2 - 5.0f;
							drawMatrix.postTranslate(0, offsetY - m[Matrix.MTRANS_Y]);
							midPoint.y = viewHeight / 2;
						}
					}

				}	// end gesture zoom event

				// limit the matrix values
				float limitChecker[] = new float[9];
				drawMatrix.getValues(limitChecker);
				float xTranslation = limitChecker[Matrix.MTRANS_X];
				float yTranslation = limitChecker[Matrix.MTRANS_Y];
				updateViewSize();
				float scaledWidth = imageWidth * limitChecker[Matrix.MSCALE_X];
				float scaledHeight = imageHeight * limitChecker[Matrix.MSCALE_Y];
				// E.g. view width 480, scaled width 960, translation -600: the right edge sits at
				// 360, so the image shifts by 480 + 600 - 960 = 120 to -480. Images no larger than
				// the view are not clamped.
				if (scaledWidth > viewWidth) {
					if (xTranslation > 0) {
						// left edge of the image inside of the view
						drawMatrix.postTranslate(-xTranslation, 0);
					} else if (xTranslation + scaledWidth < viewWidth) {
						// right edge of the image inside of the view
						drawMatrix.postTranslate(viewWidth - xTranslation - scaledWidth, 0);
					}
				}
				if (scaledHeight > viewHeight) {
					if (yTranslation > 0) {
						// top edge of the image inside of the view
						drawMatrix.postTranslate(0, -yTranslation);
					} else if (yTranslation + scaledHeight < viewHeight) {
						// bottom edge of the image inside of the view
						drawMatrix.postTranslate(0, viewHeight - yTranslation - scaledHeight);
					}
				}
				break;
			}
			// Fingers closer than 10 px do not start a zoom, and the mode stays as it was.
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = spacing(event);
				if (startDistance > 10) {
					savedMatrix.set(drawMatrix);
					midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					touchMode = GESTURE_ZOOM;
				}
				break;
		}

		setImageMatrix(drawMatrix);
		// Consumes every touch event, so no other listener gets it.
		return true;
	}

	/**
	 * Distance in pixels between the first two pointers; the event needs at least two.
	 */
	private static float spacing(MotionEvent motionEvent) {
		float diffX = motionEvent.getX(0) - motionEvent.getX(1);
		float diffY = motionEvent.getY(0) - motionEvent.getY(1);
		return FloatMath.sqrt(diffX * diffX + diffY * diffY);
	}

	// check fit mode based on current image size and screen size
	private int fitMode(float scale) {
		float currentWidth = 0;
		float currentHeight = 0;
		if (scale == 0.0f) {
			float m[] = new float[9];
			drawMatrix.getValues(m);
			currentWidth = imageWidth * m[Matrix.MSCALE_X];
			currentHeight = imageHeight * m[Matrix.MSCALE_Y];
		} else {
			currentWidth = imageWidth * scale;
			currentHeight = imageHeight * scale;
		}

		if (currentWidth <= viewWidth) {
			if (currentHeight <= viewHeight) return 3;	// fits inside the view
			else return 1;	// only taller than the view
		} else {
			if (currentHeight <= viewHeight) return 2;	// only wider than the view
			else return 0;	// larger than the view in both directions
		}
	}

	// update the view size according to the current view status
	private void updateViewSize() {
		viewHeight = getHeight();
		viewWidth = getWidth();
		// Until layout gives a size, the display size is used; the context must be an Activity, or
		// the cast throws.
		if (viewHeight == 0 || viewWidth == 0) {
			Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			viewWidth = display.getWidth();
			viewHeight = display.getHeight();
		}
	}
}
