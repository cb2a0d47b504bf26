/*
 * Edits a brush bitmap one pixel at a time on a zoomable grid. onSizeChanged fits a square mRect
 * into the padded area. onDraw draws the bitmap stretched into that square under mMatrix, then
 * overlays mBrushSize grid cells per side. Every touch goes to the scale detector first: pinches
 * update mMatrix and mScale, while taps and one-finger drags reach drawPoint. drawPoint maps the
 * touch back through the inverse matrix to a cell and sets or clears the matching bitmap pixel.
 * setBitmap must run before touches have any effect, as it supplies the bitmap, grid size and unit
 * paint together.
 */
package com.miratia.drawingboard.menu.brushcreator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

public class BrushEditView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_SCALE_FACTOR = 5.0f;
    private static final float MIN_SCALE_FACTOR = 0.5f;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Reused in onDraw to hold mRect mapped to screen space, avoiding an allocation on every
     * frame.
     */
    private RectF mTmpRect = new RectF();
    /**
     * Focus of the previous scale event; onScale adds the distance moved since then as a pan.
     */
    private float mLastFocusX;
    private float mLastFocusY;
    private int mBrushSize;
    /**
     * Last painted cell; -1 means none, so the next touch always paints.
     */
    private int mLastPosX = -1;
    private int mLastPosY = -1;
    private Rect mRect;
    private boolean mEraseMode;
    private Paint mUnitPaint;
    private OnChangedBrushUnitListener mOnChangedBrushUnitListener;
    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    private float mScale = 1.0f;
    private Paint mPaint = new Paint();
    private boolean mIsScrollable;

    public BrushEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filtering and dithering stay off so a zoomed bitmap shows each pixel as a sharp block
        // rather than a blur.
        mPaint.setDither(false);
        mPaint.setFilterBitmap(false);
        mPaint.setStyle(Paint.Style.STROKE);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Multi-finger downs are ignored so a pinch does not start painting.
                if (e.getPointerCount() > 1) {
                    return false;
                }

                // Only a fresh single-finger down turns this back on after onScaleBegin cleared
                // it, so a finger left on screen after a pinch cannot paint.
                mIsScrollable = true;

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getPointerCount() > 1 || !mIsScrollable) {
                    return false;
                }

                drawPoint(e2, mEraseMode);

                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                drawPoint(e, mEraseMode);
                // Clearing the last cell lets a later tap on the same cell paint it again, for
                // example after switching erase mode.
                mLastPosX = mLastPosY = -1;
                return true;
            }
        });
        // With long press enabled, the detector stops reporting scrolls once a finger has been
        // held still, which would cut off a slow drag.
        mGestureDetector.setIsLongpressEnabled(false);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        initMatrix(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null && !mBitmap.isRecycled() && mRect != null) {
            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawBitmap(mBitmap, null, mRect, mPaint);
            canvas.restore();
        }

        // The cell size comes from mRect mapped to the screen: for a mapped width of 320 and
        // mBrushSize 16, cells are 20 px and the loop draws 17 lines each way, including both
        // outer edges. Only the width is used because mRect is square and the matrix only scales
        // uniformly and translates.
        if (mBrushSize > 0) {
            mTmpRect.set(mRect);
            mMatrix.mapRect(mTmpRect);

            final float unitSize = mTmpRect.width() / mBrushSize;
            float xPos = mTmpRect.left;
            float yPos = mTmpRect.top;

            mPaint.setStrokeWidth(1);

            for (int i = 0; i <= mBrushSize; i++) {
                canvas.drawLine(mTmpRect.left, yPos, mTmpRect.right, yPos, mPaint);
                canvas.drawLine(xPos, mTmpRect.top, xPos, mTmpRect.bottom, mPaint);

                xPos += unitSize;
                yPos += unitSize;
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The scale detector sees every event so it can spot a second finger; the gesture detector
        // is skipped while a pinch runs so the pinch does not paint.
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }

        // Always true so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        Matrix matrix = new Matrix();

        float focusX = scaleGestureDetector.getFocusX();
        float focusY = scaleGestureDetector.getFocusY();

        // Scaling happens about the focus point: move it to the origin, scale, then move it back.
        matrix.postTranslate(-focusX, -focusY);

        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // Clamps the total zoom to the range 0.5 to 5: with mScale 4 and a factor of 1.5, the
        // factor becomes 5 / 4 = 1.25 and the zoom ends at exactly 5.
        if (scaleFactor < 1) {
            if (mScale * scaleFactor < MIN_SCALE_FACTOR) {
                scaleFactor = MIN_SCALE_FACTOR / mScale;
            }
        } else {
            if (mScale * scaleFactor > MAX_SCALE_FACTOR) {
                scaleFactor = MAX_SCALE_FACTOR / mScale;
            }
        }

        matrix.postScale(scaleFactor, scaleFactor);
        mScale *= scaleFactor;

        // Move back to the focus point, plus the pan since the last scale event
        matrix.postTranslate(focusX + (focusX - mLastFocusX), focusY + (focusY - mLastFocusY));
        // postConcat applies this step after the existing transform, so it works in screen
        // coordinates.
        mMatrix.postConcat(matrix);

        mLastFocusX = focusX;
        mLastFocusY = focusY;

        invalidate();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        mLastFocusX = scaleGestureDetector.getFocusX();
        mLastFocusY = scaleGestureDetector.getFocusY();
        mIsScrollable = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    public void setOnChangedBrushUnitListener(OnChangedBrushUnitListener onChangedBrushUnitListener) {
        mOnChangedBrushUnitListener = onChangedBrushUnitListener;
    }

    public void setBitmap(Bitmap bitmap, int brushSize, Paint sourcePaint) {
        mBitmap = bitmap;
        mBrushSize = brushSize;
        // The source paint is copied so setting stroke and xfermode here leaves the caller's paint
        // alone; the square cap makes a width-1 point cover a whole pixel.
        mUnitPaint = new Paint(sourcePaint);
        mUnitPaint.setStyle(Paint.Style.STROKE);
        mUnitPaint.setStrokeCap(Paint.Cap.SQUARE);

        invalidate();
    }

    public void setEraseMode(boolean eraseMode) {
        mEraseMode = eraseMode;
    }

    /**
     * Clears every pixel to transparent; unlike drawPoint, it does not notify the listener.
     */
    public void eraseAll() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            Canvas bitmapCanvas = new Canvas(mBitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    /**
     * Undoes zoom and pan only; mRect and the bitmap stay as they are.
     */
    public void restore() {
        mMatrix.reset();
        mScale = 1;

        invalidate();
    }

    private void drawPoint(MotionEvent e, boolean eraseMode) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The touch coordinates are mapped in place through the inverse of mMatrix so they
            // land in unzoomed view space, where mRect is defined.
            Matrix invertMatrix = new Matrix(mMatrix);
            invertMatrix.invert(invertMatrix);
            e.transform(invertMatrix);

            float relativeX = e.getX() - mRect.left;
            float relativeY = e.getY() - mRect.top;
            // Indices use floor rather than a cast, so a touch just left of or above the grid
            // gives -1 instead of 0; such indices fall outside the bitmap, and its canvas clips
            // them.
            float size = (float) mRect.width() / mBrushSize;
            // Cell index from the offset: 250 px into a 20 px grid gives floor(12.5) = 12.
            int posX = (int) Math.floor(relativeX / size);
            int posY = (int) Math.floor(relativeY / size);

            // Painting only when the cell changes keeps a drag within one cell from redrawing and
            // notifying the listener on every move event.
            if (posX != mLastPosX || posY != mLastPosY) {
                mLastPosX = posX;
                mLastPosY = posY;
                Canvas bitmapCanvas = new Canvas(mBitmap);
                mUnitPaint.setStrokeWidth(1);
                // CLEAR makes the pixel transparent; null restores normal drawing in the paint's
                // color.
                mUnitPaint.setXfermode(eraseMode ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                // Cell indices are used directly as pixel coordinates, so the grid lines up with
                // the bitmap's pixels when it is mBrushSize pixels wide.
                bitmapCanvas.drawPoint(mLastPosX, mLastPosY, mUnitPaint);

                if (mOnChangedBrushUnitListener != null) {
                    mOnChangedBrushUnitListener.onChangedBrushUnit();
                }

                invalidate();
            }
        }
    }

    private void initMatrix(int w, int h) {
        // Finds the largest square that fits the padded area, centered in the full view: for 1000
        // by 800 with no padding, it is 800 wide at left 100, top 0. The zoom is reset because the
        // old matrix no longer matches the new square.
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        int width = Math.min(contentWidth, contentHeight);
        int height = width;
        int left = (w - width) / 2;
        int top = (h - height) / 2;

        mRect = new Rect(left, top, left + width, top + height);

        mMatrix.reset();
        mScale = 1;

        invalidate();
    }

    /**
     * Notified after each pixel that drawPoint changes.
     */
    public interface OnChangedBrushUnitListener {
        void onChangedBrushUnit();
    }
}
