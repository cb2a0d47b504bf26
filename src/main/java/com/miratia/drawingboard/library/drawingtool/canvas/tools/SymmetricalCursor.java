/*
 * Draws a symmetry guide over the painting canvas and lets the user drag it around. The guide is
 * one or more dashed axis lines through a center point, with a move handle at the center and a
 * rotate handle above it. The guide's own translation and rotation build up in mMatrix. Drawing
 * combines that matrix with the view's draw matrix, while touch handlers first map raw coordinates
 * through the matrix they receive. Touch-down hit-tests the two handles to pick a mode, touch-move
 * then translates or rotates mMatrix in that mode, and touch-up clears it.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

/**
 * 画布对称效果
 */
public class SymmetricalCursor extends AbstractCursor {
    /**
     * Which handle the current gesture is dragging; set on touch-down and reset to MODE_NONE on
     * touch-up.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;

    private int mMode = MODE_NONE;

    /**
     * mMatrix holds the guide's accumulated moves and rotations relative to its base center;
     * mTmpMatrix is scratch space reused by draw and touchMoveEvent.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mTmpMatrix = new Matrix();

    /**
     * Rotate mode and mirror mode each keep their own count, so getLineCount returns the value
     * stored for the active mode.
     */
    private int mLineCountRotate = 1;
    private int mLineCountMirror = 1;
    /**
     * Angle in degrees between neighbouring axes, 360 / (2 * count); for example a count of 3
     * gives 60.
     */
    private float mDegree;
    private boolean mIsRotateMode;
    /**
     * Sum of every rotation delta applied through the rotate handle; refresh sets it back to zero.
     */
    private float mRotateAngle;
    /**
     * Unzoomed distance of the rotate handle above the center: 70% of half the view width, so a
     * 1080 px wide view gives 378.
     */
    private float mRotateButtonOffsetY;

    private final CursorButton mCursorBtnMove;
    private final CursorButton mCursorBtnRotate;
    private final DashPathEffect mDashPath;
    /**
     * Handle size in pixels; the hit tests accept touches within 1.2 times this distance.
     */
    private final float mDp17;

    public SymmetricalCursor(PaintCanvasView paintCanvasView) {
        super(paintCanvasView, CURSOR_TYPE.CURSOR_SYMMETRY);

        final Rect viewRect = paintCanvasView.getViewRect();
        mCenterPosX = viewRect.centerX();
        mCenterPosY = viewRect.centerY();
        mRotateButtonOffsetY = (viewRect.width() / 2f) * 0.7f;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);

        final float dp2 = paintCanvasView.getContext().getResources().getDimension(R.dimen.dp_2);
        mDp17 = paintCanvasView.getContext().getResources().getDimension(R.dimen.dp_17);
        mDashPath = new DashPathEffect(new float[]{ dp2, dp2 }, 0);

        // setRotateMode runs first, so the initial count goes into the mirror slot and mDegree
        // becomes 180.
        setRotateMode(false);
        setLineCount(1);

        mCursorBtnRotate = new CursorButton(4);
        mCursorBtnMove   = new CursorButton(0);
    }

    @Override
    public void draw(Canvas canvas) {

        // Appending the view's draw matrix makes the guide follow canvas pan and zoom; the result
        // is reused below for the rotate handle.
        mTmpMatrix.set(mMatrix);
        mTmpMatrix.postConcat(mPaintCanvasView.getDrawMatrix());

        float[] pts = new float[] {
                mCenterPosX,
                mCenterPosY
        };
        // px, py is the on-screen center: the pivot for fanning out axes and the spot where the
        // move handle is drawn.
        mTmpMatrix.mapPoints(pts);
        final float px = pts[0];
        final float py = pts[1];

        pts = getSymmetricLinePoints();
        mTmpMatrix.mapPoints(pts);

        canvas.save();

        // Each pass draws the same axis and then rotates the canvas by -mDegree about the center,
        // so passes fan out; with 3 lines at 60 degrees the axes sit at 0, -60 and -120.
        final int loopCount = (mIsRotateMode) ? mLineCountRotate : mLineCountMirror;
        for (int i = 0; i < loopCount; ++i) {
            // ライン描画
            if (pts.length >= 4 && (pts.length % 4) == 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                for(int j = 0; j < pts.length; j += 4) {
                    // A solid white line goes underneath and a black dashed line on top, so the
                    // axis shows against both light and dark pixels.
                    mPaint.setColor(0xffffffff);
                    mPaint.setPathEffect(null);
                    canvas.drawLine(pts[j], pts[j+1], pts[j+2], pts[j+3], mPaint);

                    mPaint.setColor(0xff000000);
                    mPaint.setPathEffect(mDashPath);
                    canvas.drawLine(pts[j], pts[j+1], pts[j+2], pts[j+3], mPaint);
                }
            }

            canvas.rotate(-mDegree, px, py);
        }
        // mPaint is shared with the handle drawing below, so the dash effect must be cleared
        // first.
        mPaint.setPathEffect(null);
        canvas.restore();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor((mMode == MODE_ROTATE) ? 0xffffff00 : 0xffff0000);
        // Dividing by getChangedScale counters the zoom in mTmpMatrix; at scale 2 an offset of 378
        // becomes 189 units, which map back to about 378 px on screen.
        pts = new float[] {
                mCenterPosX,
                (mCenterPosY - (mRotateButtonOffsetY / mPaintCanvasView.getChangedScale()))
        };
        mTmpMatrix.mapPoints(pts);

        mCursorBtnRotate.draw(pts[0], pts[1], canvas);
        mCursorBtnMove.draw(px, py, canvas);
    }

    @Override
    public boolean touchDownEvent(float x, float y, Matrix matrix) {
        boolean ret = false;
        float[] pts = new float[] {
                x, y
        };
        // Converts the touch into the same space that mMatrix maps the center into, so the
        // distances below compare like with like.
        matrix.mapPoints(pts);

        x = pts[0];
        y = pts[1];

        final float scale = mPaintCanvasView.getChangedScale();

        pts = new float[] { mCenterPosX, mCenterPosY };
        mMatrix.mapPoints(pts);
        // 移動ボタン
        final double linDstlu = java.lang.Math.sqrt(java.lang.Math.pow(pts[0] - x, 2) + java.lang.Math.pow(pts[1] - y, 2));
        // Multiplying by scale turns the distance back into screen pixels before it is compared
        // with the dp-based threshold.
        final double linDst   = linDstlu * scale;
        // 回転ボタン
        pts = new float[] {
                mCenterPosX,
                (mCenterPosY - (mRotateButtonOffsetY / scale))
        };
        mMatrix.mapPoints(pts);

        final double linRadius = java.lang.Math.sqrt(java.lang.Math.pow(pts[0] - x, 2) + java.lang.Math.pow(pts[1] - y, 2));
        final double linRotateButton = linRadius * scale;

        // The move handle is tested first, so when both handles are in reach the move handle wins.
        if (linDst < (mDp17 * 1.2f)) {
            ret = true;
            mCursorBtnMove.mIsPressed = true;
            // タッチ位置を保持
            mTouchDownOffsetX = x;
            mTouchDownOffsetY = y;
            mMode = MODE_MOVE;

            mPaintCanvasView.invalidate();
        } else if (linRotateButton < (mDp17 * 1.2f)) {
            ret = true;
            mCursorBtnRotate.mIsPressed = true;
            mMode = MODE_ROTATE;
            mTouchMoveX = x;
            mTouchMoveY = y;

            mPaintCanvasView.invalidate();
        } else {
            // The touch missed both handles, so false is returned and the event is left for
            // drawing; a toast warns if the current brush cannot draw symmetrically.
            final AbstractBrush curBrush = mPaintCanvasView.getCurrentBrush();
            // 対称機能非対応のブラシ
            if ((curBrush != null) && !curBrush.isSupportSymmetric()) {
                ToastManager.getInstance(mPaintCanvasView.getContext()).show(R.string.not_supported_symmetric);
            }

            ret = false;
        }

        return ret;
    }

    @Override
    public boolean touchMoveEvent(float x, float y, Matrix matrix) {
        boolean ret;

        float[] pts = new float[] {
                x, y
        };
        matrix.mapPoints(pts);

        x = pts[0];
        y = pts[1];

        if (mMode == MODE_MOVE) {
            ret = true;

            final Rect viewRect = mPaintCanvasView.getViewRect();

            float x2 = (x - mTouchDownOffsetX);
            float y2 = (y - mTouchDownOffsetY);

            mTouchDownOffsetX = x;
            mTouchDownOffsetY = y;

            pts[0] = mCenterPosX;
            pts[1] = mCenterPosY;

            // Applies the delta on trial to find where the center would land.
            mTmpMatrix.set(mMatrix);
            mTmpMatrix.postTranslate(x2, y2);
            mTmpMatrix.mapPoints(pts);

            // If the center would leave the view rect, the overshoot is taken off the delta so the
            // center stops on the edge; a landing at x=-15 with left=0 adds 15 to x2.
            if (pts[0] < viewRect.left) {
                // 左側に行き過ぎた分、座標値を補正
                x2 -= (pts[0] - viewRect.left);
            }
            if (pts[1] < viewRect.top) {
                y2 -= (pts[1] - viewRect.top);
            }
            if (pts[0] > viewRect.right) {
                x2 -= (pts[0] - viewRect.right);
            }
            if (pts[1] > viewRect.bottom) {
                y2 -= (pts[1] - viewRect.bottom);
            }

            mMatrix.postTranslate(x2, y2);

            mPaintCanvasView.invalidate();
        } else if (mMode == MODE_ROTATE) {
            ret = true;

            pts = new float[] {
                    mCenterPosX,
                    mCenterPosY,
            };
            // Rotation pivots on the guide's current transformed center.
            mMatrix.mapPoints(pts);

            final float x0 = pts[0];
            final float y0 = pts[1];

            final float degree1 = (float)java.lang.Math.atan2(mTouchMoveY - y0, mTouchMoveX - x0);
            final float degree2 = (float)java.lang.Math.atan2(y - y0, x - x0);

            mTouchMoveX = x;
            mTouchMoveY = y;

            // degreeは-180～180の値なので、計算自体は単純に引くことでOK
            final float degree = (float)(java.lang.Math.toDegrees(degree1) - java.lang.Math.toDegrees(degree2));

            // The negation turns (previous - current) into current - previous; with previous at
            // 10° and current at 25°, degree is -15 and the guide turns +15.
            mRotateAngle += -degree;

            mMatrix.postRotate(-degree, x0, y0);

            mPaintCanvasView.invalidate();
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean touchCancelEvent(float x, float y, Matrix matrix) {
        return false;
    }

    @Override
    public boolean touchUpEvent(float x, float y, Matrix matrix, boolean isIntercept) {
        // True only when a handle gesture was active, so only those touch-ups are consumed.
        final boolean ret = (mMode != MODE_NONE);

        mMode = MODE_NONE;
        mCursorBtnMove.mIsPressed = false;
        mCursorBtnRotate.mIsPressed = false;

        mPaintCanvasView.invalidate();

        return ret;
    }

    @Override
    public boolean touchPointerDownEvent(int view, float x, float y, Matrix matrix) {
        return false;
    }

    @Override
    public boolean touchPointerUpEvent(float x, float y, Matrix matrix) {
        return false;
    }

    @Override
    public boolean touchScale(float scaleFactor, float previousScale, float currentScale) {
        return false;
    }

    public boolean isRotateMode() {
        return mIsRotateMode;
    }

    public void setRotateMode(boolean val) {
        mIsRotateMode = val;

        mPaintCanvasView.invalidate();
    }

    @Override
    public void release() {

    }

    public void setLineCount(int val) {
        if (mIsRotateMode) {
            mLineCountRotate = val;
        } else {
            mLineCountMirror = val;
        }

        // This is recomputed whatever the mode; with float division, a count of 0 yields Infinity
        // instead of throwing.
        mDegree = (360f / (val * 2));
        mPaintCanvasView.invalidate();
    }

    public int getLineCount() {
        return (mIsRotateMode) ? mLineCountRotate : mLineCountMirror;
    }

    public int getMaxLineCount() {
        // These limits are only reported to callers; setLineCount does not check them.
        return mIsRotateMode ? 12 : 6;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    public float[] getCenterPoints() {
        final float[] pts = new float[] {
                mCenterPosX,
                mCenterPosY
        };

        // Returns the center after the guide's own transform, without the view's draw matrix.
        mMatrix.mapPoints(pts);

        return pts;
    }

    /**
     * 座標、その他情報を引数の情報で更新
     */
    public void refresh(Rect viewRect) {
        // Re-centers on the given rect and discards every move and rotation by resetting mMatrix
        // and the angle.
        mCenterPosX = viewRect.centerX();
        mCenterPosY = viewRect.centerY();
        mRotateButtonOffsetY = (viewRect.width() / 2f) * 0.7f;
        mRotateAngle = 0f;

        mMatrix.reset();
    }

    private float[] getSymmetricLinePoints() {
        // ビュー領域の3倍の範囲のラインを描画
        final float wSize = (mPaintCanvasView.getHeight() * 3);

        final float[] ret = new float[] {
                mCenterPosX,
                mCenterPosY - wSize,
                mCenterPosX,
                mCenterPosY + wSize
        };

        return ret;
    }
}
