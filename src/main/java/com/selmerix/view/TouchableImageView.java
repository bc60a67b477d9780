/*
 * Shows a bitmap that one finger can pan and two fingers can pinch-zoom, by editing the image
 * matrix. In matrix mode, setImage fits and centres the bitmap in the view and sets the lowest
 * scale a pinch may reach. onTouch copies the matrix into savedMatrix when a gesture starts or
 * ends. On each move it rebuilds currentMatrix from that copy plus the total change since the
 * start, then shifts it so an image larger than the view leaves no gap at an edge. updateViewSize
 * supplies the view size and falls back to the display size before layout.
 */
package com.selmerix.view;

import android.annotation.SuppressLint;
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

public class TouchableImageView extends ImageView implements View.OnTouchListener {

	private Bitmap bitmap;

	private Matrix currentMatrix; // 当前状态的矩阵
	private Matrix savedMatrix; // 当前中间存储矩阵

	private PointF startPoint; // 控制点的坐标
	private PointF midPoint; // 两点间连线的中点
	private float startDistance; // 两点间的距离

	private float minScale; // 最小缩放比例

	private int viewWidth = 0; // view的宽度
	private int viewHeight = 0; // view的高度
	private int imageWidth; // 图片的宽度
	private int imageHeight; // 图片的高度

	private int touchMode = 0; // 0为无效状态，1为单点触屏，2为双点触屏
	private static final int TOUCH_MODE_NONE = 0; // 无效动作
	private static final int TOUCH_MODE_DRAG = 1; // 拖拽模式
	private static final int TOUCH_MODE_ZOOM = 2; // 缩放模式

	private boolean centered; // 是否居中显示

	// 自定义构造函数
	public TouchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 变量初始化
		currentMatrix = new Matrix();
		savedMatrix = new Matrix();
		startPoint = new PointF();
		midPoint = new PointF();

		setOnTouchListener(this);
	}

	/**
	 * Routing through setImage means a plain setImageBitmap call also gets matrix fitting.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImage(bitmap, false);
	}

	// 为View设置图片
	// 可以手动选择是否居中显示
	public void setImage(Bitmap bitmap, boolean isCentered) {
		this.centered = isCentered;
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);

		// A null bitmap is still passed to the view, but the sizes and the matrix keep their
		// earlier values.
		if (this.bitmap != null) {

			// 取得图片信息
			imageWidth = this.bitmap.getWidth();
			imageHeight = this.bitmap.getHeight();

			currentMatrix = new Matrix();
			savedMatrix.set(currentMatrix);

			// 初始化显示方式
			if (!this.centered) {
				// 使用Matrix方式
				this.setScaleType(ScaleType.MATRIX);

				// 取得view的大小
				updateViewSize();

				// 算出合适的初始大小，即不超过屏幕
				boolean isWidthFit = (float) imageWidth / imageHeight > (float) viewWidth
						/ viewHeight;
				float factor = isWidthFit ? (float) viewWidth / imageWidth
						: (float) viewHeight / imageHeight;

				// 设置最小缩放比例
				this.minScale = factor / 2.5f;

				// 算出缩放后的尺寸
				int scaledWidth = (int) (imageWidth * factor);
				int scaledHeight = (int) (imageHeight * factor);

				// 算出居中时距离左上角的偏移量
				int dx = 0;
				int dy = 0;
				if (isWidthFit) {
					dx = 0;
					dy = viewHeight / 2 - scaledHeight / 2;
				} else {
					dx = viewWidth / 2 - scaledWidth / 2;
					dy = 0;
				}

				// 重置当前Matrix
				currentMatrix.postScale(factor, factor, 0, 0); // 确定比例
				currentMatrix.postTranslate(dx, dy); // 确定偏移量
				setImageMatrix(currentMatrix);

			} else {
				// In this mode currentMatrix stays the identity just created.
				this.setScaleType(ScaleType.CENTER);
			}

			// 生效改变
			setImageMatrix(currentMatrix);
		}
	}

	@SuppressLint("FloatMath")
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index bits, so a second finger's down or up matches the
		// pointer cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单点触屏
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(currentMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = TOUCH_MODE_DRAG;
			break;
		// 双点触屏
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = spacing(event);
			// A pinch starts only when the fingers are more than 10 px apart, which also keeps
			// startDistance well above zero for the later division.
			if (startDistance > 10f) {
				savedMatrix.set(currentMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = TOUCH_MODE_ZOOM;
			}
			break;
		// 停止触屏
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. The remaining finger does not drag until a new
			// ACTION_DOWN.
			savedMatrix.set(currentMatrix);
			touchMode = TOUCH_MODE_NONE;
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			// Each move starts over from the saved copy, so translation and scale are measured
			// from where the gesture began, not added event by event.
			currentMatrix.set(savedMatrix);

			// 单点拖动
			if (touchMode == TOUCH_MODE_DRAG) {
				// The scale here equals that of the saved copy. The image cannot be dragged along
				// an axis on which it fits inside the view.
				switch (getFitMode(0f)) {
				// 宽高都大于屏幕
				case 0:
					currentMatrix.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);
					break;
				// 宽度不超过屏幕，高度大于屏幕时只能上下移动
				case 1:
					currentMatrix.postTranslate(0, event.getY() - startPoint.y);
					break;
				// 宽度大于屏幕，高度不超过屏幕时只能左右移动
				case 2:
					currentMatrix
							.postTranslate(event.getX() - startPoint.x, 0);
					break;
				// 宽高都不超过屏幕
				case 3:
					break;
				}
			}
			// 双点缩放
			else if (touchMode == TOUCH_MODE_ZOOM) {

				float distance = spacing(event);
				if (distance > 10f) {

					// 算出缩放大小
					float scale = distance / startDistance;

					// 检查fit模式
					getFitMode(scale);

					// Multiplies the saved scale by the finger ratio: at scale 0.48, fingers going
					// from 200 to 100 px apart give 0.24.
					currentMatrix
							.postScale(scale, scale, midPoint.x, midPoint.y);

					// 检查缩小比例
					float[] values = new float[9];
					currentMatrix.getValues(values);
					if (values[0] < minScale) {
						// setScale replaces the whole matrix and drops any translation. With
						// minScale 0.192, a pinch from 200 to 50 px (0.12) resets the scale to
						// 0.192.
						currentMatrix.setScale(minScale, minScale, midPoint.x,
								midPoint.y);
					}

					// 更新view的大小
					this.updateViewSize();

					// 调整居中问题
					float[] values2 = new float[9];
					currentMatrix.getValues(values2);
					float scaledWidth = imageWidth * values2[Matrix.MSCALE_X];
					float scaledHeight = imageHeight * values2[Matrix.MSCALE_Y];

					if (scaledWidth < viewWidth) {
						// 水平居中
						float deltaX = viewWidth / 2 - scaledWidth / 2;
						currentMatrix.postTranslate(deltaX - values2[2], 0);
						midPoint.x = viewWidth / 2;
					}
					if (scaledHeight < viewHeight) {
						// 垂直居中
						float offset = 5f;
						// Centres the image vertically, but 5 px higher.
						float deltaY = viewHeight / 2 - scaledHeight / 2
								- offset;
						currentMatrix.postTranslate(0, deltaY - values2[5]);
						midPoint.y = viewHeight / 2;
					}
				}
			}

			// 防止图片移出屏幕
			float movedValues[] = new float[9];
			currentMatrix.getValues(movedValues);
			float curX = movedValues[Matrix.MTRANS_X];
			float curY = movedValues[Matrix.MTRANS_Y];
			updateViewSize();
			float scaleWidth = imageWidth * movedValues[Matrix.MSCALE_X];
			float scaleHeight = imageHeight * movedValues[Matrix.MSCALE_Y];

			// 宽度大于view
			if (scaleWidth > viewWidth) {
				if (curX > 0) {
					currentMatrix.postTranslate(-curX, 0);
				} else if (curX + scaleWidth < viewWidth) {
					currentMatrix.postTranslate(viewWidth - curX - scaleWidth,
							0);
				}
			}
			// 高度大于view
			if (scaleHeight > viewHeight) {
				if (curY > 0) {
					currentMatrix.postTranslate(0, -curY);
				} else if (curY + scaleHeight < viewHeight) {
					currentMatrix.postTranslate(0,
							viewHeight - curY - scaleHeight);
				}
			}

			break;
		}

		// 设置整个场景
		setImageMatrix(currentMatrix);
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	// 判断图片的拉伸模式
	// 0宽高都大于屏幕
	// 1宽度不超过屏幕，高度大于屏幕
	// 2宽度大于屏幕，高度不超过屏幕
	// 3宽高都不超过屏幕
	private int getFitMode(float ratio) {
		float[] values = new float[9];
		float scaledWidth = 0;
		float scaledHeight = 0;

		// A ratio of 0 means use the current matrix scale. Any other ratio is taken as an absolute
		// scale, not one relative to the current matrix.
		if (ratio == 0f) {
			// 根据Matrix拿到实际大小
			currentMatrix.getValues(values);
			scaledWidth = imageWidth * values[Matrix.MSCALE_X];
			scaledHeight = imageHeight * values[Matrix.MSCALE_Y];
		} else {
			// 根据比例算出大小
			scaledWidth = imageWidth * ratio;
			scaledHeight = imageHeight * ratio;
		}
		if (scaledWidth <= viewWidth) {
			if (scaledHeight <= viewHeight)
				return 3;
			else
				return 1;
		} else {
			if (scaledHeight <= viewHeight)
				return 2;
			else
				return 0;
		}
	}

	// 利用两个控制点的位置算出距离
	@SuppressLint("FloatMath")
	private static float spacing(MotionEvent event) {
		// Needs at least two pointers; the callers use it only when a second finger goes down or
		// during a pinch.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) FloatMath.sqrt(x * x + y * y);
	}

	// 更新view的大小
	private void updateViewSize() {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		// view尚未布局时使用屏幕尺寸
		if (viewHeight == 0 || viewWidth == 0) {
			// 获得屏幕分辨率
			Display currentDisplay = ((Activity) getContext()).getWindowManager()
					.getDefaultDisplay();
			// The fallback casts the context to Activity, so the view needs an Activity context
			// whenever it has no size yet.
			viewWidth = currentDisplay.getWidth();
			viewHeight = currentDisplay.getHeight();
		}
	}
}
