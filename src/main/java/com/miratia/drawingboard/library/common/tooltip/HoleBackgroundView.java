/*
 * Full-size dimmed overlay with a rounded transparent hole around a target view. Each draw fills
 * an offscreen bitmap with the overlay color and erases a padded rectangle over the target, then
 * copies the bitmap to the screen. Touches on the target can fall through to it when the overlay
 * allows; other taps go to a gesture detector that reports a single tap to the listener.
 */
package com.miratia.drawingboard.library.common.tooltip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class HoleBackgroundView extends View {
    private final Overlay mOverlay;
    /**
     * Offscreen bitmap the size of this view, recreated on each size change; the hole is erased in
     * it rather than on the screen canvas so only the overlay pixels get cleared.
     */
    private Bitmap mHoleBitmap;
    private Canvas mHoleCanvas;
    private OnActonHoleBackgroundVieListener mOnActonHoleBackgroundVieListener;
    private final Paint mPaint;
    private RectF mHoleRectF;
    private float mRadius;
    private final int[] mTargetLocation = new int[2];
    private View mTargetView;
    private final GestureDetector mGestureDetector;


    public HoleBackgroundView(Context context, Overlay overlay) {
        super(context);
        mOverlay = overlay;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // CLEAR mode makes this paint erase pixels to transparent instead of drawing color.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnActonHoleBackgroundVieListener != null) {
                    mOnActonHoleBackgroundVieListener.onActonClickedHoleBackground();
                    return true;
                } else {
                    return super.onSingleTapUp(e);
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the following events of the gesture coming, so a
                // tap-up can be detected.
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHoleBitmap != null) {
            mHoleBitmap.recycle();
            mHoleBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mHoleBitmap != null) {
            mHoleBitmap.recycle();
            mHoleBitmap = null;
        }
        mHoleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mHoleCanvas = new Canvas(mHoleBitmap);
        // The hole is clamped to this view's size, so it is recomputed when the size changes.
        calculateHoleInfo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mHoleBitmap == null || mHoleRectF == null) {
            return;
        }

        // draw hole
        mHoleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mHoleCanvas.drawColor(mOverlay.getBackgroundColor());
        mHoleCanvas.drawRoundRect(mHoleRectF, mRadius, mRadius, mPaint);

        canvas.drawBitmap(mHoleBitmap, 0, 0, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean within = isWithinButton(ev);
        // Returning false leaves the touch unconsumed, so the parent can pass it to the views
        // beneath, such as the target.
        if (within && mOverlay.isEnableClickThroughHole()) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void setOnActonHoleBackgroundVieListener(OnActonHoleBackgroundVieListener onActonHoleBackgroundVieListener) {
        mOnActonHoleBackgroundVieListener = onActonHoleBackgroundVieListener;
    }

    public void setTartgetView(@NonNull View targetView) {
        mTargetView = targetView;
        calculateHoleInfo();
        invalidate();
    }

    private void calculateHoleInfo() {
        if (mTargetView == null) {
            return;
        }

        // Screen coordinates are used as drawing coordinates, which assumes this view starts at
        // the screen's top-left.
        mTargetView.getLocationOnScreen(mTargetLocation);
        if (mHoleRectF == null) {
            mHoleRectF = new RectF();
        }
        float l = mTargetLocation[0];
        float t = mTargetLocation[1];
        float r = l + mTargetView.getWidth();
        float b = t + mTargetView.getHeight();

        float density = getContext().getResources().getDisplayMetrics().density;
        // Example: density 2, target at (100, 200) sized 50 by 40 gives padding 16 and hole (84,
        // 184, 166, 256) before clamping, with corner radius 10.
        float padding = 8 * density;

        mHoleRectF.set(l - padding, t - padding, r + padding, b + padding);

        // Clamp the padded hole to the view bounds so it never extends off the bitmap.
        if (mHoleRectF.left < 0) {
            mHoleRectF.left = 0;
        }
        if (mHoleRectF.top < 0) {
            mHoleRectF.top = 0;
        }
        if (mHoleRectF.right > getWidth()) {
            mHoleRectF.right = getWidth();
        }
        if (mHoleRectF.bottom > getHeight()) {
            mHoleRectF.bottom = getHeight();
        }

        mRadius = 5 * density;
    }

    /**
     * Tests the target's own bounds, edges included, without the hole padding, so a touch in the
     * padding ring is not passed through.
     */
    private boolean isWithinButton(MotionEvent event) {
        if (mTargetView == null) {
            return false;
        } else {
            int[] buttonLocation = new int[2];
            mTargetView.getLocationOnScreen(buttonLocation);
            float x = event.getRawX();
            float y = event.getRawY();
            return y >= buttonLocation[1] &&
                    y <= buttonLocation[1] + mTargetView.getHeight() &&
                    x >= buttonLocation[0] &&
                    x <= buttonLocation[0] + mTargetView.getWidth();
        }
    }

    interface OnActonHoleBackgroundVieListener {
        void onActonClickedHoleBackground();
    }
}
