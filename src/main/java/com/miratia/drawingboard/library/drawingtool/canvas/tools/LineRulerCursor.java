/*
 * Draws a rotatable straightedge over the drawing view and sends each touch either to moving the
 * ruler or to drawing along one of its edges. The ruler sits in a local frame where it is
 * horizontal around the origin (mCenterPosX, mCenterPosY), and mMat rotates and translates that
 * frame onto the view; every geometry helper maps through it. pointInRuler sorts a touch into the
 * center band, the top or bottom edge, or nothing. The handlers keep that choice in
 * mFocusedLineType until touch up, a second pointer or the end of a rotation clears it. Edge
 * touches are projected onto the edge line and passed to the canvas view as stroke events, while
 * center drags and two-finger rotation change mMat.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.RotationGestureDetector;

public class LineRulerCursor extends AbstractCursor {
    private static final int LINE_TYPE_INVALID = -1;
    private static final int LINE_TYPE_CENTER = 0;
    /**
     * The edge line types are also each edge's signed pixel offset from the center line in the
     * local frame, so they are passed straight to getGuideLinePoints as offsets.
     */
    private final int LINE_TYPE_TOP;
    private final int LINE_TYPE_BOTTOM;
    /**
     * Half-width of the touch zone around each edge line, and also the stroke width of the drawn
     * edge strips.
     */
    private final int TOUCH_PADDING;

    private final Matrix mMat;
    private final TextPaint mTextPaint;
    /**
     * Height of "90" in the label paint, used to centre the angle label vertically on the ruler
     * centre.
     */
    private final float mTextHeight;

    private int mFocusedLineType;
    /**
     * Rotation the gesture has produced but mMat has not yet applied, always below one degree
     * between events.
     */
    private float mSumAngle;
    /**
     * Focal point from the previous rotation event, so that moving the fingers during a rotation
     * also drags the ruler.
     */
    private float mLastFocusX;
    private float mLastFocusY;
    /**
     * Ruler angle in degrees. It starts at -45 and changes only by whole degrees, so the exact
     * comparisons with 0 and 90 in getMeetPoint can match.
     */
    private float mAngle;

    public LineRulerCursor(PaintCanvasView paintCanvasView) {
        super(paintCanvasView, CURSOR_TYPE.CURSOR_LINE_RULER);
        Context context = paintCanvasView.getContext();
        // If this dimension resolves to 150 px, the edges sit at -150 and +150, the touch padding
        // is 50 and the label text size is 50.
        LINE_TYPE_BOTTOM = context.getResources().getDimensionPixelSize(R.dimen.dp_50);
        LINE_TYPE_TOP = -LINE_TYPE_BOTTOM;
        TOUCH_PADDING = LINE_TYPE_BOTTOM / 3;

        mMat = new Matrix();
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(LINE_TYPE_BOTTOM / 3f);
        mTextPaint.setColor(0xFF868686);
        Rect bounds = new Rect();
        mTextPaint.getTextBounds("90", 0, 2, bounds);
        mTextHeight = bounds.height();

        mFocusedLineType = LINE_TYPE_INVALID;
        mCenterPosX = 0F;
        mCenterPosY = 0F;
        mAngle = -45;
        // The rotation is applied about the origin before the translation, so the ruler centre
        // lands at the view centre already tilted by -45 degrees.
        mMat.reset();
        mMat.postRotate(mAngle);
        mMat.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        // Any focus except an edge, including none, draws the ruler brighter; while a stroke
        // follows an edge, the ruler fades to alpha 0x33.
        mPaint.setColor(mFocusedLineType != LINE_TYPE_TOP && mFocusedLineType != LINE_TYPE_BOTTOM ? 0xB2FFFFFF : 0x33FFFFFF); // Middle line
        // A stroke twice the half-width makes the centre line fill the whole band between the two
        // edges.
        mPaint.setStrokeWidth(LINE_TYPE_BOTTOM * 2);
        float[] points;
        points = getGuideLinePoints(LINE_TYPE_CENTER);
        canvas.drawLine(points[0], points[1], points[2], points[3], mPaint);

        mPaint.setColor(mFocusedLineType != LINE_TYPE_TOP && mFocusedLineType != LINE_TYPE_BOTTOM ? 0x7FCCCCCC : 0x33CCCCCC); // Top long line
        mPaint.setStrokeWidth(TOUCH_PADDING);
        // Each strip is moved inward by half its width, so its outer side lies on the edge and the
        // strip stays inside the band.
        points = getGuideLinePoints(LINE_TYPE_TOP + TOUCH_PADDING / 2);
        canvas.drawLine(points[0], points[1], points[2], points[3], mPaint);

        points = getGuideLinePoints(LINE_TYPE_BOTTOM - TOUCH_PADDING / 2); // Bottom long line
        canvas.drawLine(points[0], points[1], points[2], points[3], mPaint);

        points = new float[]{mCenterPosX, mCenterPosY};
        mMat.mapPoints(points);
        // Folds the angle into 0..90 for the label. For example, -135 gives -135 % 180 = -135, abs
        // 135, and 180 - 135 = 45.
        int angle = (int)Math.abs(mAngle % 180);
        angle = angle > 90 ? 180 -angle : angle;
        canvas.drawText(angle + "˚", points[0], points[1] + mTextHeight * 0.5f, mTextPaint);
    }

    @Override
    public boolean touchDownEvent(float x, float y, Matrix matrix) {
        int lineType = pointInRuler(x, y);
        mFocusedLineType = lineType;
        if (lineType == LINE_TYPE_CENTER) {
            mTouchMoveX = x;
            mTouchMoveY = y;
            return true;
        } else if (lineType == LINE_TYPE_TOP || lineType == LINE_TYPE_BOTTOM) {
            float[] points = getGuideLinePoints(lineType);
            // The stroke starts at the foot of the perpendicular on the edge line rather than
            // under the finger, and the caller's matrix then maps it into the canvas view's
            // coordinates.
            points = getMeetPoint(points[0], points[1], points[2], points[3], x, y);
            matrix.mapPoints(points);
            mPaintCanvasView.onTouchDown(points[0], points[1]);
            return true;
        }
        // Returning false leaves touches outside the ruler to the caller.
        return false;
    }

    @Override
    public boolean touchMoveEvent(float x, float y, Matrix matrix) {
        if (mFocusedLineType == LINE_TYPE_CENTER) {
            float offsetX = x - mTouchMoveX;
            float offsetY = y - mTouchMoveY;
            float[] points = new float[]{mCenterPosX, mCenterPosY};
            mMat.mapPoints(points);
            // Clamps the drag so the ruler centre stays inside the view. For example, a centre at
            // x 10 with an offset of -30 gets offset -10 and stops at x 0.
            if (points[0] + offsetX < 0) {
                offsetX = -points[0];
            }
            if (points[1] + offsetY < 0) {
                offsetY = -points[1];
            }
            int width = mPaintCanvasView.getWidth();
            int height = mPaintCanvasView.getHeight();
            if (points[0] + offsetX > width) {
                offsetX = width - points[0];
            }
            if (points[1] + offsetY > height) {
                offsetY = height - points[1];
            }
            mTouchMoveX = x;
            mTouchMoveY = y;
            // postTranslate runs after the existing rotation, so the offsets are in view pixels.
            mMat.postTranslate(offsetX, offsetY);

            mPaintCanvasView.invalidate();
            return true;
        } else if (mFocusedLineType == LINE_TYPE_TOP || mFocusedLineType == LINE_TYPE_BOTTOM) {
            // The edge is looked up again on every move because the stroke must keep following the
            // line that was chosen on touch down.
            float[] points = getGuideLinePoints(mFocusedLineType);
            points = getMeetPoint(points[0], points[1], points[2], points[3], x, y);
            matrix.mapPoints(points);
            mPaintCanvasView.onTouchMove(points[0], points[1]);
            mPaintCanvasView.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUpEvent(float x, float y, Matrix matrix, boolean inside) {
        if (mFocusedLineType == LINE_TYPE_CENTER) {
            float offsetX = x - mTouchMoveX;
            float offsetY = y - mTouchMoveY;
            mTouchMoveX = x;
            mTouchMoveY = y;
            // Applies the last finger movement, then clears the focus so the next touch is sorted
            // afresh.
            mMat.postTranslate(offsetX, offsetY);

            mPaintCanvasView.invalidate();
            mFocusedLineType = LINE_TYPE_INVALID;
            return true;
        } else if (mFocusedLineType == LINE_TYPE_TOP || mFocusedLineType == LINE_TYPE_BOTTOM) {
            float[] points = getGuideLinePoints(mFocusedLineType);
            points = getMeetPoint(points[0], points[1], points[2], points[3], x, y);
            matrix.mapPoints(points);
            mPaintCanvasView.onTouchUp(points[0], points[1], inside);
            mPaintCanvasView.invalidate();
            mFocusedLineType = LINE_TYPE_INVALID;
            return true;
        }
        return false;
    }

    @Override
    public boolean touchCancelEvent(float x, float y, Matrix matrix) {
        return false;
    }

    @Override
    public boolean touchPointerDownEvent(int pointerIndex, float x, float y, Matrix matrix) {
        // A second finger during a rotation is consumed. Otherwise it ends any drag or edge
        // stroke, and the return value tells whether one was in progress.
        if (mIsRotating) {
            return true;
        }
        boolean result = mFocusedLineType != LINE_TYPE_INVALID;
        mFocusedLineType = LINE_TYPE_INVALID;
        return result;
    }

    @Override
    public boolean touchPointerUpEvent(float x, float y, Matrix matrix) {
        return false;
    }

    @Override
    public boolean touchScale(float xFactor, float yFactor, float scale) {
        return false;
    }

    /**
     * Rotate and drag
     */
    @Override
    public boolean rotateBegin(RotationGestureDetector detector) {
        super.rotateBegin(detector);
        // Rotation starts only when the first touch was on the centre band and the detector's
        // final point also lies in that band.
        if ( mFocusedLineType == LINE_TYPE_CENTER &&
                pointInRuler(detector.getFinalX(),detector.getFinalY()) == LINE_TYPE_CENTER) {
            mSumAngle = 0;
            mLastFocusX = detector.getFocalX();
            mLastFocusY = detector.getFocalY();
            mIsRotating = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean rotate(float angle, RotationGestureDetector detector) {
        super.rotate(angle, detector);
        // Any focus set before the gesture, centre or edge, allows this step to rotate and move
        // the ruler.
        if (mFocusedLineType != LINE_TYPE_INVALID) {
            Matrix mat = new Matrix();
            float focusX = detector.getFocalX();
            float focusY = detector.getFocalY();
            mSumAngle += angle;
            // Only whole degrees are applied. A sum of 2.7 rotates by 2, and the fraction is
            // kept for the next event.
            if (Math.abs(mSumAngle) >= 1f) {
                // Keeps the sign of the sum. For example, -2.7 gives offset -2 and leaves -0.7 for
                // the next event.
                float offset = mSumAngle - (mSumAngle % 1f);
                mSumAngle -= offset;
                // mAngle is changed opposite to the matrix rotation, which turns by -offset, so
                // the label and getMeetPoint use the same angle the drawn ruler shows.
                mAngle -= offset;
                // Turning about the current focal point keeps the ruler under the fingers rather
                // than spinning it around its own centre.
                mat.postRotate(-offset, focusX, focusY);
            }
            float offsetX = focusX - mLastFocusX;
            float offsetY = focusY - mLastFocusY;
            float[] points = new float[]{mCenterPosX, mCenterPosY};
            mMat.mapPoints(points);
            // The focal movement is clamped the same way as a one-finger drag, so the ruler centre
            // stays inside the view.
            if (points[0] + offsetX < 0) {
                offsetX = -points[0];
            }
            if (points[1] + offsetY < 0) {
                offsetY = -points[1];
            }
            int width = mPaintCanvasView.getWidth();
            int height = mPaintCanvasView.getHeight();
            if (points[0] + offsetX > width) {
                offsetX = width - points[0];
            }
            if (points[1] + offsetY > height) {
                offsetY = height - points[1];
            }
            mat.postTranslate(offsetX, offsetY);
            // postConcat applies the rotation and move after the transform mMat already holds, in
            // view coordinates.
            mMat.postConcat(mat);
            mLastFocusX = focusX;
            mLastFocusY = focusY;
            // Resets the drag reference to the detector's start point.
            mTouchMoveX = detector.getStartX();
            mTouchMoveY = detector.getStartY();
            mPaintCanvasView.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean rotateEnd(RotationGestureDetector detector) {
        // Returns whether a line was focused, and clears both the focus and the rotating flag so
        // later touches are sorted afresh.
        boolean result = mFocusedLineType != LINE_TYPE_INVALID;
        mFocusedLineType = LINE_TYPE_INVALID;
        mIsRotating = false;
        return result;
    }

    @Override
    public void release() {

    }
    /**
     * Get the current guide line points after rotate and translate
     * @param offset The offset
     * @return The arrays of two points
     */
    private float[] getGuideLinePoints(int offset) {
        // Each half of the segment is as long as the view diagonal, so after any rotation or move
        // the line reaches across the whole view.
        float length = (float)Math.sqrt(Math.pow(mPaintCanvasView.getWidth(), 2) + Math.pow(mPaintCanvasView.getHeight(), 2));
        float[] points = new float[4];
        points[0] = mCenterPosX - length;
        points[1] = mCenterPosY + offset;
        points[2] = mCenterPosX + length;
        points[3] = mCenterPosY + offset;
        mMat.mapPoints(points);
        return points;
    }
    /**
     * Return a point on the line which nearest (x, y)
     */
    private float[] getMeetPoint(float startX, float startY, float endX, float endY, float x, float y) {
        float[] result = new float[2];
        // rotation angle folded into [0, 180)
        float angleC = Math.abs(mAngle % 180);
        // A vertical line has no finite slope, so the foot point keeps the line's x and the
        // touch's y.
        if (endX == startX || angleC == 90) {
            result[0] = startX;
            result[1] = y;
            return result;
        }

        // slopeV is the slope of the perpendicular through (x, y). The two lines meet where
        // slopeT(X - startX) + startY = -X / slopeT + beta.
        float slopeT = (endY - startY) / (endX - startX);
        float slopeV = -1 / slopeT;
        float x1 = 0;
        float y1 = 0;
        // A horizontal line would divide by zero in slopeV, so the foot point keeps the touch's x
        // and the line's y.
        if (slopeT == 0 || angleC == 0) {
            x1 = x;
            y1 = startY;
        } else {
            // Example: for a line through (0,0) with slope 1 and a touch at (2,0), beta is 2, x1 =
            // 2 / (1 + 1) = 1, y1 = -1 + 2 + 0 = 1, and the foot point is (1,1).
            float beta = x / slopeT + y;
            x1 = (beta-(-slopeT * startX + startY)) / (slopeT - slopeV);
            y1 = -x1 / slopeT + x / slopeT + y;
        }
        result[0] = x1;
        result[1] = y1;
        return result;
    }

    /**
     * Calculate whether point(x,y) in the three guide lines
     * Return the line type
     */
    private int pointInRuler(float x, float y) {
        float[] points = getGuideLinePoints(LINE_TYPE_CENTER);
        float[] newPoints = getMeetPoint(points[0], points[1], points[2], points[3], x, y);
        double centerDistance = Math.sqrt(Math.pow(newPoints[0] - x, 2) + Math.pow(newPoints[1] - y, 2));
        // With edges at ±150 and padding 50, a distance below 100 selects the centre band, 100 up
        // to 200 selects an edge, and anything farther selects nothing.
        if (centerDistance < Math.abs(LINE_TYPE_TOP) - TOUCH_PADDING) {
            return LINE_TYPE_CENTER;
        } else if (centerDistance < Math.abs(LINE_TYPE_TOP) + TOUCH_PADDING) {
            points = getGuideLinePoints(LINE_TYPE_TOP);
            newPoints = getMeetPoint(points[0], points[1], points[2], points[3], x, y);
            double topDistance = Math.sqrt(Math.pow(newPoints[0] - x, 2) + Math.pow(newPoints[1] - y, 2));
            points = getGuideLinePoints(LINE_TYPE_BOTTOM);
            newPoints = getMeetPoint(points[0], points[1], points[2], points[3], x, y);
            double bottomDistance = Math.sqrt(Math.pow(newPoints[0] - x, 2) + Math.pow(newPoints[1] - y, 2));
            // Only the side of the centre line is settled here, by picking whichever edge line is
            // nearer to the touch.
            return topDistance < bottomDistance ? LINE_TYPE_TOP : LINE_TYPE_BOTTOM;
        }
        return LINE_TYPE_INVALID;
    }
}
