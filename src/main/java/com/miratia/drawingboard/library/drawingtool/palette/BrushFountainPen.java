/*
 * Draws a fountain-pen stroke whose width shrinks as the pointer moves faster and grows as it
 * slows. Each touch move or up turns the current path into points, updates the target width from
 * the distance since the previous point, and stamps those points into a temporary canvas, repeated
 * for any symmetry cursor. The stroke is drawn opaque into the temporary canvas and only gets the
 * brush alpha when touch up composites it onto the original canvas and returns a history item.
 * mPrevPoint, mPrevThickness and mCurThickness carry state between moves, so touch down must run
 * first to seed them.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedNeighborPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.io.IOException;
import java.io.ObjectInputStream;

public class BrushFountainPen extends AbstractBrush {

    /**
     * Caps how far the width may change per update: with mCurThickness 10 the next width stays
     * within about 8.20 to 12.2.
     */
    private static final float WIDTH_RANGE_COEF = 1.22f;

    /**
     * max 최대 굵기
     */
    private final int MAX_THICKNESS;

    /**
     * min 최소 굵기
     */
    private final int MIN_THICKNESS;

    /**
     * 이전 Point를 저장하는 변수
     */
    private PointF mPrevPoint;

    /**
     * 이전 Point를 그릴 때 사용하는 변수
     */
    private float mPrevThickness;

    /**
     * thickness를 계산할 때 사용하는 변수
     */
    private float mCurThickness;

    /**
     * calculateFactor with value 0 gives about 45.1 at ratio 1 and about 4.91 at ratio 0, so
     * MAX_THICKNESS is 45, MIN_THICKNESS is 5 and the starting thickness is round(45 / 5) = 9.
     */
    protected BrushFountainPen(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_FOUNTAIN_PEN);

        MAX_THICKNESS = Math.round(calculateFactor(1.0f, 0.0f));
        MIN_THICKNESS = Math.max(Math.round(calculateFactor(0.0f, 0.0f)), 1);

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mColor);

        setThickness(Math.round(MAX_THICKNESS / 5.0f));
    }

    @Override
    public void release() {
    }

    @Override
    public void setDrawMode(Palette.DRAW_MODE drawMode) {
    }

    /**
     * The paint stays fully opaque because strokes are built in the temporary canvas at full
     * strength; mAlpha is applied once, in the preview layer or when touch up composites the
     * result.
     */
    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mDrawPaint.setAlpha(255);
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        mDrawPaint.setColor(color);
    }

    @Override
    public boolean isSupportPenTool() {
        return false;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isDrawTempCanvasWithAlpha() {
        return true;
    }

    @Override
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    @Override
    protected float getUnitDistance() {
        return 1;
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        float centerX = canvas.getWidth() / 2.0f;
        float centerY = canvas.getHeight() / 2.0f;
        canvas.drawPoint(centerX, centerY, mDrawPaint);
    }

    @Override
    public void drawPreview(Canvas canvas, float thicknessRatio) {
        // Draws the preview inside a layer at mAlpha, so overlapping dabs blend at full strength
        // and the whole stroke is faded only once.
        int saveCount = Build.VERSION.SDK_INT >= 21
                ? canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha)
                : canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha, Canvas.ALL_SAVE_FLAG);

        ObjectInputStream oi = null;
        try {
            // 현재 뷰의 가로 세로 비에 따라 baseline의 크기를 조절하기 위해
            Matrix scaleMatrix = new Matrix();
            // The stored preview path is scaled from a 992 by 200 layout to the canvas size.
            scaleMatrix.postScale(canvas.getWidth() / 992f, canvas.getHeight() / 200f);

            AssetManager am = mContext.getAssets();
            oi = new ObjectInputStream(am.open("neighbor_preview.data"));
            SavedNeighborPath path = (SavedNeighborPath) oi.readObject();
            path.restoreData();
            path.transform(scaleMatrix);

            RectF boundsF = new RectF();
            path.computeBounds(boundsF, true);
            mBoundsToInvalidate.set((int) boundsF.left, (int) boundsF.top, (int) boundsF.right, (int) boundsF.bottom);

            // A value of 10000 pushes the arctangent term near its lower limit, so the preview
            // starts close to the thinnest width for the chosen thickness.
            float ratio = (float) (mThickness - MIN_THICKNESS) / (MAX_THICKNESS - MIN_THICKNESS);
            mCurThickness = mPrevThickness = calculateFactor(ratio, 10000.0f);
            mDistanceOffset = 0;

            float[] points = getPointsFromPath(path, null);

            final int pointCount = points.length / 2;
            // Splits the preview into segments at fixed fractions of the points; with 1000 points
            // the cuts fall at 170, 200, 225 and so on up to 1000. The width is recomputed at the
            // end of each segment.
            int[] pointIndexes = new int[]{(int) (pointCount * 0.17), (int) (pointCount * 0.20),
                    (int) (pointCount * 0.225), (int) (pointCount * 0.233), (int) (pointCount * 0.234),
                    (int) (pointCount * 0.235), (int) (pointCount * 0.243), (int) (pointCount * 0.27),
                    (int) (pointCount * 0.6), (int) (pointCount * 0.625), (int) (pointCount * 0.64),
                    (int) (pointCount * 0.642), (int) (pointCount * 0.644), (int) (pointCount * 0.647),
                    (int) (pointCount * 0.65), (int) (pointCount * 0.7), (int) (pointCount * 0.9), pointCount};

            // i steps through the flat x,y array. Each time its point index reaches a cut, the
            // points copied since the previous cut are drawn as one segment, with the width taken
            // from that segment's last point.
            for (int i = 0, index = 0; i <= points.length; i += 2) {
                for (int pointIndex : pointIndexes) {
                    if (i / 2 == pointIndex && i > index) {
                        final int divideLength = i - index;
                        float[] dividePoints = new float[divideLength];
                        System.arraycopy(points, index, dividePoints, 0, dividePoints.length);
                        // Passing true makes calculateCurThickness scale distances by
                        // mCanvasOriginalScale instead of the live zoom.
                        calculateCurThickness(dividePoints[divideLength - 2], dividePoints[divideLength - 1], true);
                        draw(canvas, mBoundsToInvalidate, dividePoints);
                        index = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oi != null) {
                    oi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas originalCanvas, BitmapCanvas tempCanvas, float originalX, float originalY) {
        // Seeds the width as if the pointer had moved 100 units, and records the first point so
        // the next move has a distance to measure.
        float ratio = (mThickness - MIN_THICKNESS) / (float) (MAX_THICKNESS - MIN_THICKNESS);
        mCurThickness = mPrevThickness = calculateFactor(ratio, 100.0f);
        mPrevPoint = new PointF(originalX, originalY);
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas originalCanvas, BitmapCanvas tempCanvas, SavedPathV2 originalPath, float startOriginalX, float startOriginalY, float originalX, float originalY) {
        // Only normal draw mode paints. In other modes the move is ignored and reports false.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        float[] points = getPointsFromPath(originalPath, mBoundsToInvalidate);

        if (points != null && points.length > 1) {
            // The width is updated before drawing, so these points fade from the previous width to
            // the new one.
            calculateCurThickness(originalX, originalY, false);
            draw(tempCanvas, mBoundsToInvalidate, points);
            // mBoundsToAddHistory collects the union of every area drawn during this stroke, which
            // touch up later copies out.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas originalCanvas, BitmapCanvas tempCanvas, SavedPathV2 originalPath,
                                      float startOriginalX, float startOriginalY, float originalX, float originalY) {
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas originalCanvas, BitmapCanvas tempCanvas,
                                       SavedPathV2 originalPath, SavedPathV2 transformedPath,
                                       float startOriginalX, float startOriginalY,
                                       float originalX, float originalY, boolean isSmoothDrawMode, boolean keepBound) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }

        // Draws any points left in the path before the temporary canvas is captured.
        float[] points = getPointsFromPath(originalPath, mBoundsToInvalidate);

        if (points != null && points.length > 1) {
            draw(tempCanvas, mBoundsToInvalidate, points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        // Copies only the touched area out of the temporary bitmap. The copy backs the history
        // item and is also drawn onto the original canvas.
        Bitmap result = Bitmap.createBitmap(tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        JniBitmapHolder bitmapHolder = new JniBitmapHolder(result);

        if (keepBound) {
            // 펜에서는 keepBound를 사용하는 경우, SRC_ATOP 모드를 이용해야 합니다.
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }

        // tempCanvas에 있는 내용을, alpha와 keepBound가 적용된 상태에서 originalCanvas로 옮깁니다.
        mDrawPaint.setAlpha(mAlpha);
        originalCanvas.drawBitmap(result, null, mBoundsToAddHistory, mDrawPaint);
        mDrawPaint.setAlpha(255);

        // Resets the transfer mode and clears the temporary canvas so the next stroke starts from
        // an empty layer with default blending.
        mDrawPaint.setXfermode(null);
        tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        result.recycle();

        // Invalidation is widened to the full stroke area so the view repaints the composited
        // result.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory,
                mThickness, mColor, mAlpha, false,
                keepBound, mBrushType);
    }

    /**
     * Width formula: (2 + 16·ratio)·(π/2 + atan(1 − value/15)) + 2.5·ratio + 0.2. Larger values
     * (faster movement) shrink the arctangent term toward −π/2, leaving about 2.5·ratio + 0.2.
     * Negative ratios are clamped to 0.
     */
    private float calculateFactor(float ratio, float value) {
        if (ratio < 0) {
            ratio = 0;
        }

        return (float) ((2 + 16 * ratio) * (Math.PI / 2 + Math.atan((-value / 15.0f) + 1)) + ratio * 2.5 + 0.2);
    }

    /**
     * Derives the new target width from the scaled distance to the previous point, limits the
     * change through WIDTH_RANGE_COEF, then stores the point for the next call. Without a previous
     * point the width is left unchanged.
     */
    private void calculateCurThickness(float originalX, float originalY, boolean neighbor) {
        if (mPrevPoint != null) {
            float distance;
            // For live drawing the zoom factor is capped at 10, so heavy zoom cannot make short
            // on-screen moves count as very fast ones.
            float unitRatio = neighbor ? mCanvasOriginalScale : mCanvasChangedScale > 10 ? 10 : mCanvasChangedScale;

            distance = (float) Math.sqrt(Math.pow(mPrevPoint.x - originalX, 2) + Math.pow(mPrevPoint.y - originalY, 2)) * unitRatio;
            float ratio = (mThickness - MIN_THICKNESS) / ((float) (MAX_THICKNESS - MIN_THICKNESS));
            float newThickness = calculateFactor(ratio, distance);
            mCurThickness = Math.max(Math.min(newThickness, mCurThickness * WIDTH_RANGE_COEF), mCurThickness / WIDTH_RANGE_COEF);
        }

        mPrevPoint = new PointF(originalX, originalY);

        // 선 굵기의 절반보다 1픽셀 크게 범위를 잡는다.
        int increaseSize = (int) Math.ceil(mCurThickness * 0.5f) + 1;
        PathUtil.computeBounds(mBoundsToInvalidate, increaseSize);
    }

    /**
     * Draws each point with a stroke width that moves linearly from mPrevThickness toward
     * mCurThickness. The step is the difference divided by the point count, so over 50 points a
     * rise from 8 to 10 adds 0.04 per point.
     */
    private void drawPoints(Canvas canvas, float[] points, float refX, float refY) {
        if (points != null && points.length > 1) {
            final float distance = mCurThickness - mPrevThickness;
            final float distanceUnit = distance * 2 / (float) points.length;

            // Shifts the canvas by the bounds origin so the absolute points land inside the small
            // bitmap that starts at (refX, refY).
            canvas.translate(-refX, -refY);
            for (int i = 0; i < points.length; i += 2) {
                mDrawPaint.setStrokeWidth(mPrevThickness);
                mPrevThickness += distanceUnit;
                canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
            }

            canvas.translate(refX, refY);
            // Snaps to the target width so rounding in the steps does not drift into the next
            // segment.
            mPrevThickness = mCurThickness;
        }
    }

    /**
     * Renders the points once into a bitmap sized to the bounds, then stamps that bitmap onto
     * tempCanvas once, or once per symmetry copy when a symmetry cursor exists, while widening
     * mBoundsToInvalidate to cover every copy.
     */
    private void draw(Canvas tempCanvas, Rect boundsToInvalidate, float[] points) {
        if (boundsToInvalidate.width() <= 0 || boundsToInvalidate.height() <= 0) {
            return;
        }

        int left = boundsToInvalidate.left;
        int top = boundsToInvalidate.top;
        int right = boundsToInvalidate.right;
        int bottom = boundsToInvalidate.bottom;

        SymmetricalCursor cursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        int lineCount;
        boolean isRotateMode;
        int iteration = 0;
        if (cursor != null) {
            lineCount = cursor.getLineCount();
            isRotateMode = cursor.isRotateMode();
            // The loop runs iteration + 1 times. In rotate mode with 4 lines that is 8 copies,
            // each turned a further 180/4 = 45 degrees. In mirror mode with 4 lines it is 4
            // passes, each also drawing one mirrored copy.
            iteration = lineCount * (isRotateMode ? 2 : 1) - 1;
        } else {
            lineCount = 0;
            isRotateMode = false;
        }

        RectF transformedRectF = new RectF();
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap originalBitmap = null;
        Canvas originalCanvas = null;
        try {
            originalBitmap = Bitmap.createBitmap(boundsToInvalidate.width(), boundsToInvalidate.height(), Bitmap.Config.ARGB_8888);

            // The stamp bitmap is filled only on the first pass. Later passes reuse it under the
            // matrix accumulated so far.
            for (int i = 0; ; i++) {
                tempCanvas.save();
                tempCanvas.concat(mTmpMatrix);

                if (originalCanvas == null) {
                    originalCanvas = new Canvas(originalBitmap);

                    drawPoints(originalCanvas, points, left, top);
                }

                float drawLeft = left;
                float drawTop = top;
                tempCanvas.drawBitmap(originalBitmap, drawLeft, drawTop, mDrawPaint);

                if (cursor != null) {
                    float[] centerPoint = cursor.getCenterPoints();

                    if (isRotateMode) {
                        mTmpMatrix.postRotate(180f / lineCount, centerPoint[0], centerPoint[1]);
                        transformedRectF.set(drawLeft, drawTop, right, bottom);
                    } else {
                        transformedRectF.set(drawLeft, drawTop, right, bottom);
                        RectF reverseTransformedRectF = new RectF(transformedRectF);
                        Matrix reverseMatrix = new Matrix();
                        // The mirror flips horizontally about the symmetry center and then rotates
                        // by twice the cursor angle, which reflects the stroke across the axis at
                        // that angle.
                        reverseMatrix.postScale(-1, 1, centerPoint[0], centerPoint[1]);
                        reverseMatrix.postRotate(cursor.getRotateAngle() * 2, centerPoint[0], centerPoint[1]);
                        tempCanvas.save();
                        tempCanvas.concat(reverseMatrix);
                        reverseMatrix.mapRect(reverseTransformedRectF);
                        transformedRectF.union(reverseTransformedRectF);
                        tempCanvas.drawBitmap(originalBitmap, drawLeft, drawTop, mDrawPaint);
                        tempCanvas.restore();
                        mTmpMatrix.postRotate(360f / lineCount, centerPoint[0], centerPoint[1]);
                    }
                    mTmpMatrix.mapRect(transformedRectF);
                }

                tempCanvas.restore();

                //현재 선의 범위에 대해 Rect(Bounds)를 설정
                mBoundsToInvalidate.union((int) transformedRectF.left, (int) transformedRectF.top, (int) transformedRectF.right, (int) transformedRectF.bottom);

                if (i >= iteration) {
                    break;
                }
            }

            // Limits the invalidation bounds against the temporary canvas size, because rotated
            // copies can extend past its edges.
            PathUtil.computeBounds(mBoundsToInvalidate, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
        }
    }
}
