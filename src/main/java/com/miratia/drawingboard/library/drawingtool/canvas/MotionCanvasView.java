/*
 * Turns touch input into drawing calls on a canvas that can be panned, zoomed and rotated. Each
 * event first feeds the scale and rotation detectors. It is then mapped through the inverse of
 * mDrawMatrix, so the abstract onTouch* hooks get canvas coordinates while cursors get screen
 * coordinates plus that inverse matrix. For each action the pen cursor is offered the event first,
 * then the other cursors from the end of the CursorManager list backwards, and the hook runs only
 * if none consumes it. The gesture callbacks and restoreScreenSize share and update mDrawMatrix,
 * mChangedScale and mAngle, and pass scale, angle and smoothed speed to the selected brush.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.LoadingDialog;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.KalmanFilter;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.PenCursor;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

import java.util.ArrayList;

/**
 * Reads mFileItem, mSizeRect and mOriginalScale but never assigns them itself. Subclasses
 * implement the onTouch* hooks, which receive canvas coordinates.
 */
public abstract class MotionCanvasView extends View implements CanvasScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

	/**
	 * Compared with a screen-space distance in handleTouchMove, so it is in raw pixels and does
	 * not change with zoom or density.
	 */
	protected static final float TOUCH_TOLERANCE = 3f;

	// S펜 전용 액션 코드
	private static final int SPEN_ACTION_DOWN = 211;
	/**
	 * These codes fall through to the same switch branches in onTouchEvent as the matching
	 * standard actions, so down, up, move and cancel from this source take identical paths.
	 */
	private static final int SPEN_ACTION_UP = 212;
	private static final int SPEN_ACTION_MOVE = 213;
	private static final int SPEN_ACTION_CANCEL = 214;

	protected FileItem mFileItem;

	/**
	 * Maps canvas coordinates to screen coordinates and is changed in place by scaling, rotation
	 * and restoreScreenSize. getDrawMatrix hands out this same object, so holders see every later
	 * change.
	 */
	protected final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused on every event to hold the inverse of mDrawMatrix. It is passed to cursors and hooks
	 * and is overwritten by the next event.
	 */
	private final Matrix mInvertMat = new Matrix();

	protected Rect mSizeRect;

	/**
	 * Written through availableUpdateCanvas. Being volatile, a write made on one thread is visible
	 * to a reader on another.
	 */
	protected volatile boolean mAvailableUpdateCanvas = true;

	private LoadingDialog mLoadingDialog;

	private final CanvasScaleGestureDetector mCanvasScaleGestureDetector;
	private float mLastFocusX;
	private float mLastFocusY;
	/**
	 * Lower bound is relative: with mOriginalScale 0.8, zooming out stops at 0.4. MAX_SCALE_FACTOR
	 * is an absolute cap on mChangedScale.
	 */
	private static final float MIN_SCALE_FACTOR = 0.5f;
	private static final float MAX_SCALE_FACTOR = 50f;
	protected float mOriginalScale;
	/**
	 * Current total zoom, multiplied by each clamped factor in onScale and reset by
	 * restoreScreenSize.
	 */
	protected float mChangedScale;
	private boolean mIsLockScalingScreen;

	protected AbstractBrush mSelectedBrush;

	private final RotationGestureDetector mRotationGestureDetector;
	/**
	 * Running sum of negated detector angles, in the same degree units that Matrix.postRotate
	 * takes.
	 */
	protected float mAngle;
	/**
	 * A value of -1 means no pinch focus is known yet, so onRotation falls back to the on-screen
	 * centre of mSizeRect.
	 */
	private float mRotatePivotX = -1;
	private float mRotatePivotY = -1;

	// 터치 변수
	private int mPointerId = -1;
	/**
	 * Density-scaled pixels. When a second finger lands, a first finger that moved farther than
	 * this ends its stroke; otherwise the stroke is cancelled.
	 */
	private final float mTouchSlop;
	private float mTouchDownX;
	private float mTouchDownY;
	/**
	 * Last screen point sent to onTouchMove. Float.MIN_VALUE in both fields marks that no stroke
	 * is active, so later moves and ups are ignored until the next down.
	 */
	private float mTouchMoveX;
	private float mTouchMoveY;

	// 펜 전용 모드 여부
	private boolean mIsPenOnly = SettingEnvironment.IS_PEN_ONLY_MODE;

	// 지우개 모드
	private boolean mEraserMode = false;

	private RectF mTmpRect;

	//엘라스틱펜 속도 보정 변수
	private VelocityTracker mVelocityTracker;
	/**
	 * Created on the first speed correction of a stroke and dropped at up, so each stroke smooths
	 * its speed from a fresh start.
	 */
	private KalmanFilter mKalmanVelocity;

	public MotionCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCanvasScaleGestureDetector = new CanvasScaleGestureDetector(context, this);
		mRotationGestureDetector = new RotationGestureDetector(this);
		// The detectors are given this view as their listener, so onScale and the rotation
		// callbacks below run from inside onTouchEvent.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Receives ACTION_MOVE and ACTION_UP with screen coordinates from onTouchEvent.
	 */
	protected OnCanvasTouchMoveListener mOnCanvasTouchMoveListener;

	public void setOnCanvasTouchMoveListener(OnCanvasTouchMoveListener listener) {
		mOnCanvasTouchMoveListener = listener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CursorManager.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// CursorManager is reached through getInstance, so this calls release on the shared
		// instance whenever this view leaves the window.
		CursorManager.getInstance().release();
	}

	/**
	 * Returns false without touching the matrix while any cursor reports it is rotating, or while
	 * scaling is locked.
	 */
	@Override
	public boolean onScale(CanvasScaleGestureDetector detector) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				if (cursorList.get(i).isRotating()) {
					return false;
				}
			}
		}
		if (mIsLockScalingScreen) {
			return false;
		}

		Matrix scaleMatrix = new Matrix();

		// Get focus values
		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();

		// Example of the clamp with mOriginalScale 1 and mChangedScale 0.6. A factor of 0.5 would
		// give 0.3, so it becomes 0.5 / 0.6 ≈ 0.833 and the scale lands on 0.5. At the top end,
		// mChangedScale 40 with factor 1.5 becomes 1.25, which lands on 50.
		float newScaleFactorX = detector.getScaleFactor();
		// If scale value is under MIN value
		if (newScaleFactorX < 1f) {
			if (mChangedScale * newScaleFactorX < mOriginalScale * MIN_SCALE_FACTOR) {
				newScaleFactorX = mOriginalScale * MIN_SCALE_FACTOR / mChangedScale;
			}
		}
		// If scale value is upper MAX value
		else if (mChangedScale * newScaleFactorX > MAX_SCALE_FACTOR) {
			newScaleFactorX = MAX_SCALE_FACTOR / mChangedScale;
		}

		// Moves the focus to the origin and scales there. It then moves back to the focus plus the
		// focus drift since the last callback, so a moving pinch also pans. If the focus goes from
		// (100,100) to (110,105), the point under it ends at (120,110).
		scaleMatrix.postTranslate(-focusX, -focusY);
		scaleMatrix.postScale(newScaleFactorX, newScaleFactorX);

		mChangedScale *= newScaleFactorX;
		if (mSelectedBrush != null) {
			mSelectedBrush.setCanvasScale(mChangedScale, mOriginalScale);
		}

		final float stretchX = focusX - mLastFocusX;
		final float stretchY = focusY - mLastFocusY;
		float targetFocusX = focusX + stretchX;
		float targetFocusY = focusY + stretchY;
		scaleMatrix.postTranslate(targetFocusX, targetFocusY);

		// postConcat applies this step in screen space on top of the transform that is already
		// there.
		mDrawMatrix.postConcat(scaleMatrix);

		mLastFocusX = focusX;
		mLastFocusY = focusY;

		// 스케일, 이동, 회전
		mRotatePivotX = targetFocusX;
		// Later rotations in the same gesture turn around the pinch point instead of the canvas
		// centre.
		mRotatePivotY = targetFocusY;

		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				// Cursors get the new scale, the span change (positive when pinching in) and the
				// drift distance. If one returns true, the matrix has already changed but
				// invalidate is skipped.
				if (cursorList.get(i).touchScale(mChangedScale, detector.getPreviousSpan() - detector.getCurrentSpan(), (float) Math.sqrt(stretchX * stretchX + stretchY * stretchY))) {
					return true;
				}
			}
		}

		invalidate();

		return true;
	}

	@Override
	public boolean onScaleBegin(CanvasScaleGestureDetector detector) {
		// Seeds the last focus so the first onScale of a gesture sees zero drift.
		mLastFocusX = detector.getFocusX();
		mLastFocusY = detector.getFocusY();
		return true;
	}

	@Override
	public void onScaleEnd(CanvasScaleGestureDetector detector) {

	}

	/**
	 * A cursor may claim the rotation for itself. Otherwise the gesture is accepted unless scaling
	 * is locked.
	 */
	@Override
	public boolean onStartRotation(RotationGestureDetector rotationDetector) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				if (cursorList.get(i).rotateBegin(rotationDetector)) {
					return true;
				}
			}
		}

		return !mIsLockScalingScreen;
	}

	/**
	 * Cursors are offered each angle step first. The canvas itself turns only when canvas rotation
	 * is enabled, and the method returns false when it is not.
	 */
	@Override
	public boolean onRotation(float angle, RotationGestureDetector rotationDetector) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				if (cursorList.get(i).rotate(angle, rotationDetector)) {
					return true;
				}
			}
		}

		if (SettingEnvironment.IS_CANVAS_ROTATION) {
			mAngle += -angle;
			mSelectedBrush.setCanvasAngle(mAngle);
			// Fallback pivot: the centre of the canvas bounds as it currently appears on screen.
			RectF rotateRect = new RectF(mSizeRect);
			mDrawMatrix.mapRect(rotateRect);
			PointF rotatePivotPoint = new PointF(rotateRect.centerX(), rotateRect.centerY());
			if (mRotatePivotX == -1) {
				mRotatePivotX = rotatePivotPoint.x;
			}
			if (mRotatePivotY == -1) {
				mRotatePivotY = rotatePivotPoint.y;
			}
			mDrawMatrix.postRotate(-angle, mRotatePivotX, mRotatePivotY);
			invalidate();

			return true;
		}
		return false;
	}

	@Override
	public boolean onEndRotation(RotationGestureDetector rotationDetector) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				if (cursorList.get(i).rotateEnd(rotationDetector)) {
					return true;
				}
			}
		}

		return SettingEnvironment.IS_CANVAS_ROTATION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled while a menu is open.
		if (!isEnabled())
			return false;
		try {
			// The detectors must see the event before event.transform below, because they work in
			// screen coordinates.
			mCanvasScaleGestureDetector.onTouchEvent(event);
			mRotationGestureDetector.onTouchEvent(event);

			// Non-stylus pointers are consumed here but have already reached the detectors, so
			// fingers can still pinch and rotate without drawing. The toast shows once, since the
			// flag is never set back to true.
			if (mIsPenOnly) {
				// Uses the tracked pointer's index, or index 0 when no pointer is tracked.
				int toolType = event.getToolType(mPointerId == -1 ? 0 : event.findPointerIndex(mPointerId));
				if (toolType != MotionEvent.TOOL_TYPE_STYLUS && toolType != MotionEvent.TOOL_TYPE_ERASER) {
					if (mShowPenOnlyToast) {
						mShowPenOnlyToast = false;
						ToastManager.getInstance(getContext()).showCenterVertically(R.string.pen_mode_guide_toast);
					}
					return true;
				}
			}

			// The tracker is fed raw screen events, before the transform.
			if (mSelectedBrush != null && mSelectedBrush.isNeedToVelocity()) {
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
			}

			//Original Points
			float realX = event.getX(mPointerId == -1 ? 0 : event.findPointerIndex(mPointerId));
			// realX and realY are read before the transform, so they stay in screen coordinates.
			float realY = event.getY(mPointerId == -1 ? 0 : event.findPointerIndex(mPointerId));

			//Calculate scale/translate position
			mInvertMat.set(mDrawMatrix);
			// Inverting in place makes the matrix map screen points to canvas points.
			// event.transform rewrites the event itself, so the next reads return canvas
			// coordinates.
			mInvertMat.invert(mInvertMat);
			event.transform(mInvertMat);

			//Transformed points
			float x = event.getX(mPointerId == -1 ? 0 : event.findPointerIndex(mPointerId));
			float y = event.getY(mPointerId == -1 ? 0 : event.findPointerIndex(mPointerId));

			final int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case SPEN_ACTION_DOWN:
				// Chooses the brush for this stroke: the stylus eraser end or a stylus button
				// selects the eraser, and anything else selects the palette's current brush.
				// Button state is only checked on API 23 and above.
				if (mIsPenOnly && !mEraserMode) {
					final int toolType = event.getToolType(0);
					boolean isButtonPressed = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						isButtonPressed = event.isButtonPressed(MotionEvent.BUTTON_STYLUS_PRIMARY) ||
							event.isButtonPressed(MotionEvent.BUTTON_STYLUS_SECONDARY);
					}
					if (toolType == MotionEvent.TOOL_TYPE_ERASER || isButtonPressed) {
						mSelectedBrush = Palette.getInstance(getContext()).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER);
					} else {
						mSelectedBrush = Palette.getInstance(getContext()).selectedBrush();
					}
				}

				// 멀티 터치 케이스 분에 따른 동작
				mPointerId = event.getPointerId(0);
				// The down point is kept for the slop test when a second finger lands.
				mTouchDownX = realX;
				mTouchDownY = realY;

				{
					// The pen cursor gets first refusal, and consuming the event skips
					// handleTouchDown entirely.
					PenCursor cursor = (PenCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN);
					if (cursor != null && cursor.touchDownEvent(realX, realY, mInvertMat)) {
						return true;
					}
				}

				return handleTouchDown(x, y, realX, realY, mInvertMat);

			case MotionEvent.ACTION_MOVE:
			case SPEN_ACTION_MOVE:
				if (mOnCanvasTouchMoveListener != null) {
					mOnCanvasTouchMoveListener.onCanvasTouchMove(MotionEvent.ACTION_MOVE, realX, realY);
				}

				// A second pointer during a move is not drawn, and the event is reported as
				// unhandled.
				if (event.getPointerCount() > 1) {
					return false;
				}
				// The speed is updated before the move is drawn, so the brush uses the latest
				// smoothed value.
				if (mSelectedBrush != null && mSelectedBrush.isNeedToVelocity()) { //엘라스틱 펜
					correctVelocity();
				}

				{
					PenCursor cursor = (PenCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN);
					if (cursor != null && cursor.touchMoveEvent(realX, realY, mInvertMat)) {
						return true;
					}
				}

				return handleTouchMove(x, y, realX, realY, mInvertMat, false);

			case MotionEvent.ACTION_POINTER_DOWN:
				// When the tracked pointer has already lifted, a new finger is ignored.
				if (mPointerId == -1 && event.getActionMasked() != 0) {
					return false;
				}
				// Screen distance from the down point. For example, a move of (3,4) gives 5 px,
				// which cancels the stroke under a 16 px slop, while (12,16) gives 20 px, which
				// ends it as an up with onlyCircle true.
				float dx = realX - mTouchDownX;
				float dy = realY - mTouchDownY;
				float treshold = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
				{
					PenCursor cursor = (PenCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN);
					if (treshold > mTouchSlop) {
						if (cursor == null || !cursor.touchUpEvent(realX, realY, mInvertMat, true)) {
							handleTouchUp(x, y, realX, realY, mInvertMat, true);
						}
					} else {
						if (cursor != null && cursor.touchCancelEvent(realX, realY, mInvertMat)) {
							return true;
						}
						handleTouchCancel(x, y, realX, realY, mInvertMat);
					}
					// After the first stroke is closed, the new pointer is passed on, to the pen
					// cursor first.
					if (cursor != null && cursor.touchPointerDownEvent(event.getPointerCount(), realX, realY, mInvertMat)) {
						return true;
					}
					handlePointerDown(event, x, y, realX, realY, mInvertMat);
				}

				return true;

			case MotionEvent.ACTION_POINTER_UP:
				// If the finger that lifted is the tracked one, tracking is cleared so later reads
				// fall back to index 0.
				if (event.findPointerIndex(mPointerId) == event.getActionIndex()) {
					mPointerId = -1;
				}
				{
					PenCursor cursor = (PenCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN);
					if (cursor != null && cursor.touchPointerUpEvent(realX, realY, mInvertMat)) {
						return true;
					}
					handlePointerUp(x, y, realX, realY, mInvertMat);
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case SPEN_ACTION_UP:
			case SPEN_ACTION_CANCEL:
				mPointerId = -1;
				if (mOnCanvasTouchMoveListener != null) {
					mOnCanvasTouchMoveListener.onCanvasTouchMove(MotionEvent.ACTION_UP, realX, realY);
				}
				// A last correction gives the brush the final speed. The tracker is then recycled
				// and the filter dropped so the next stroke starts clean.
				if (mVelocityTracker != null) {
					correctVelocity(); //마지막으로 속도값 보정
					mKalmanVelocity = null;
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				{
					PenCursor cursor = (PenCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN);
					// Ends the stroke through the pen cursor if it takes the up, otherwise through
					// handleTouchUp with onlyCircle false.
					if (cursor == null || !cursor.touchUpEvent(realX, realY, mInvertMat, false)) {
						handleTouchUp(x, y, realX, realY, mInvertMat, false);
					}
				}
				// The stroke ends with the brush it started with; only then does the palette's
				// brush come back.
				if (mIsPenOnly && !mEraserMode) {
					mSelectedBrush = Palette.getInstance(getContext()).selectedBrush();
				}

				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			EtcUtils.notifyOutOfMemory(getContext(), R.string.out_of_memory_cant_draw);
			return false;
		}

		return true;
	}

	public boolean isLockScalingScreen() {
		return mIsLockScalingScreen;
	}

	public void lockScalingScreen(boolean state) {
		mIsLockScalingScreen = state;
	}

	/**
	 * Fits the whole file in the view and centres it. A 2000x1000 file in a 1000x800 view scales
	 * by min(0.5, 0.8) = 0.5 and is shifted by (0, 150). mOriginalScale is left as it is.
	 */
	public void restoreScreenSize() {
		mLastFocusX = 0;
		mLastFocusY = 0;

		mAngle = 0.0f;
		mSelectedBrush.setCanvasAngle(0.0f);

		if (mFileItem != null) {
			int width = mFileItem.getWidth();
			int height = mFileItem.getHeight();

			float viewWidth = getWidth();
			float viewHeight = getHeight();

			float factorX = viewWidth / width;
			float factorY = viewHeight / height;
			float scaleValue = Math.min(factorX, factorY);
			mChangedScale = scaleValue;
			if (mSelectedBrush != null) {
				mSelectedBrush.setCanvasScale(mChangedScale, mOriginalScale);
			}

			mDrawMatrix.reset();
			mDrawMatrix.postScale(scaleValue, scaleValue);
			mDrawMatrix.postTranslate(
				Math.abs(viewWidth - width * scaleValue) * 0.5f,
				Math.abs(viewHeight - height * scaleValue) * 0.5f);
		}
		invalidate();
	}

	public Matrix getDrawMatrix() {
		return mDrawMatrix;
	}

	public void availableUpdateCanvas(boolean available) {
		mAvailableUpdateCanvas = available;
	}

	public float getChangedScale() {
		return mChangedScale;
	}

	public float getAngle() {
		return mAngle;
	}

	// 펜 전용 모드
	public void setPenOnly(boolean isPenOnly) {
		mIsPenOnly = isPenOnly;
	}

	// 펜/지우개 변환
	public boolean isEraserMode() {
		return mEraserMode;
	}

	/**
	 * Returns success and the new brush thickness. It returns (true, -1) without switching while
	 * the colour pipette cursor is shown, and (false, 0) when there is no current brush or the
	 * palette gives none.
	 */
	public Pair<Boolean, Integer> togglePenEraser(boolean isEraser) {
		if (mSelectedBrush == null) {
			return new Pair<>(false, 0);
		}

		AbstractBrush brush = null;
		if (isEraser) {
			if (CursorManager.getInstance().isShownCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE)) {
				return new Pair<>(true, -1);
			}

			brush = Palette.getInstance(getContext()).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER);
			if (brush == null) {
				return new Pair<>(false, 0);
			}
			mEraserMode = true;
		} else {
			brush = Palette.getInstance(getContext()).selectedBrush();
			if (brush == null) {
				return new Pair<>(false, 0);
			}
			mEraserMode = false;
		}
		mSelectedBrush = brush;
		return new Pair<>(true, brush.getThickness());
	}

	// 캔버스 좌표의 사각형을 화면 좌표로 변환
	protected void convertToRealInvalidateBound(Rect rect) {
		// mapRect yields the axis-aligned bounds of the transformed rect, so under rotation the
		// screen rect covers the whole turned area. Each edge is rounded to the nearest pixel.
		if (mTmpRect == null) {
			mTmpRect = new RectF();
		}
		mTmpRect.set(rect);
		mDrawMatrix.mapRect(mTmpRect);
		rect.set(Math.round(mTmpRect.left), Math.round(mTmpRect.top),
			Math.round(mTmpRect.right), Math.round(mTmpRect.bottom));
	}

	/************** 엘라스틱 펜 속도 보정 메소드  **************/
	private void correctVelocity() {
		// Speed is the magnitude of the x and y velocities in pixels per 2000 ms. The filter is
		// seeded with the first reading of a stroke before its first update.
		mVelocityTracker.computeCurrentVelocity(2000);
		float xVelocity = mVelocityTracker.getXVelocity();
		float yVelocity = mVelocityTracker.getYVelocity();
		float velocity = (float) Math.sqrt(Math.pow(xVelocity, 2) + Math.pow(yVelocity, 2));
		if (mKalmanVelocity == null) {
			mKalmanVelocity = new KalmanFilter(5);
			mKalmanVelocity.init(velocity);
		}
		float correctedVelocity = (float) mKalmanVelocity.update(velocity);
		mSelectedBrush.setVelocity(correctedVelocity);
	}

	/************** 캔버스 터치 On/Off  메소드  **************/
	public abstract boolean onTouchDown(float targetX, float targetY);

	/**
	 * The pen cursor is skipped because onTouchEvent already offered it the event. Setting
	 * mTouchMoveX and mTouchMoveY to the down point makes the stroke active again.
	 */
	public boolean handleTouchDown(float x, float y, float realX, float realY, Matrix mat) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				AbstractCursor cursor = cursorList.get(i);
				if (cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
					continue;
				}
				if (cursor.touchDownEvent(realX, realY, mat)) {
					return true;
				}
			}
		}

		mTouchMoveX = realX;
		mTouchMoveY = realY;

		return onTouchDown(x, y);
	}

	public abstract void onTouchMove(float targetX, float targetY);

	public abstract void onTouchMove(SavedPathV2 path, float targetX, float targetY);

	/**
	 * onTouchEvent passes forceTouch false. A true value draws every point regardless of API level
	 * or distance.
	 */
	public boolean handleTouchMove(float x, float y, float realX, float realY, Matrix mat, boolean forceTouch) {
		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				AbstractCursor cursor = cursorList.get(i);
				if (cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
					continue;
				}
				if (cursor.touchMoveEvent(realX, realY, mat)) {
					return true;
				}
			}
		}

		// The stroke has already ended, for example after a cursor consumed the up or a second
		// finger cancelled it, so nothing is drawn.
		if (mTouchMoveX == Float.MIN_VALUE && mTouchMoveY == Float.MIN_VALUE) {
			return false;
		}

		// API 26 미만에서는 일정 거리 이상 이동했을 때만 처리
		if (forceTouch) {
			onTouchMove(x, y);
		} else {
			// Below API 26, a point is only drawn after at least 3 px of screen movement. The
			// distance is measured from the last drawn point.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				onTouchMove(x, y);
			} else {
				float dx = realX - mTouchMoveX;
				float dy = realY - mTouchMoveY;
				float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
				if (distance >= TOUCH_TOLERANCE) {
					onTouchMove(x, y);
				} else {
					return true;
				}
			}
		}
		mTouchMoveX = realX;
		mTouchMoveY = realY;

		return true;
	}

	public abstract void onTouchUp(float targetX, float targetY, boolean onlyCircle);

	public abstract void onTouchUp(SavedPathV2 path, float targetX, float targetY);

	/**
	 * Clears the active-stroke marker on both the cursor path and the hook path. A second up after
	 * that reaches neither onTouchUp nor any reset.
	 */
	public void handleTouchUp(float x, float y, float realX, float realY, Matrix mat, boolean onlyCircle) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				AbstractCursor cursor = cursorList.get(i);
				if (cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
					continue;
				}
				if (cursor.touchUpEvent(realX, realY, mat, onlyCircle)) {
					mTouchMoveX = Float.MIN_VALUE;
					mTouchMoveY = Float.MIN_VALUE;
					return;
				}
			}
		}

		if (mTouchMoveX == Float.MIN_VALUE && mTouchMoveY == Float.MIN_VALUE) {
			return;
		}

		onTouchUp(x, y, onlyCircle);
		mTouchMoveX = Float.MIN_VALUE;
		mTouchMoveY = Float.MIN_VALUE;
	}

	public abstract void onTouchPointerDown(float targetX, float targetY);

	/**
	 * Leaves mTouchMoveX and mTouchMoveY alone. The up or cancel that onTouchEvent runs first has
	 * already ended the stroke, so moves stay ignored until the next down.
	 */
	public void handlePointerDown(MotionEvent event, float x, float y, float realX, float realY, Matrix mat) {
		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				AbstractCursor cursor = cursorList.get(i);
				if (cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
					continue;
				}
				if (cursor.touchPointerDownEvent(event.getPointerCount(), realX, realY, mat)) {
					return;
				}
			}
		}

		onTouchPointerDown(x, y);
	}

	public abstract void onTouchPointerUp(float targetX, float targetY);

	public void handlePointerUp(float x, float y, float realX, float realY, Matrix mat) {
		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				AbstractCursor cursor = cursorList.get(i);
				if (cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
					continue;
				}
				if (cursor.touchPointerUpEvent(realX, realY, mat)) {
					return;
				}
			}
		}

		onTouchPointerUp(x, y);
	}

	public abstract void onTouchCancel(float targetX, float targetY);

	/**
	 * Like handleTouchUp, the marker is reset only when the hook runs, not when a cursor consumes
	 * the cancel.
	 */
	public void handleTouchCancel(float x, float y, float realX, float realY, Matrix mat) {

		ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
		if (cursorList != null) {
			for (int i = cursorList.size() - 1; i >= 0; i--) {
				AbstractCursor cursor = cursorList.get(i);
				if (cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
					continue;
				}
				if (cursor.touchCancelEvent(realX, realY, mat)) {
					return;
				}
			}
		}

		onTouchCancel(x, y);
		mTouchMoveX = Float.MIN_VALUE;
		mTouchMoveY = Float.MIN_VALUE;
	}

	/************** 로딩 다이얼로그 메소드  **************/
	public void showLoadingDialog() {
		// Created on first use and reused, so repeated calls show the same dialog.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getContext());
		}
		mLoadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	// 펜 전용 모드 안내 토스트 표시 여부
	private boolean mShowPenOnlyToast = true;

	/**
	 * From this class, actionType is only ever ACTION_MOVE or ACTION_UP.
	 */
	public interface OnCanvasTouchMoveListener {
		void onCanvasTouchMove(int actionType, float realX, float realY);

		void onHideAllMenus(boolean isHide);
	}
}
