/*
 * A calligraphy brush that draws each stroke as a run of round points whose width and alpha grow
 * from a thin, faint start toward the chosen thickness and alpha, then shrink again at the end.
 * Touch down resets the ramp, touch moves queue point batches and draw each one only once a newer
 * one has arrived, and touch up draws the remaining batches tapering off. It then copies the
 * touched region into a history item and merges the layer into the main canvas. Every path goes
 * through draw(), which renders the points once into an offscreen bitmap and stamps it for each
 * copy the symmetry cursor asks for. Two 100 ms animators, started during a stroke, feed the
 * target width and alpha that move batches interpolate toward.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;

public class BrushCalligraphy extends AbstractBrush implements
        ValueAnimator.AnimatorUpdateListener {
    /**
     * Queue of point batches from touch moves; moves keep at most two queued, so the newest
     * batches stay undrawn until touch up and can be drawn as the tapered tail.
     */
    private final ArrayList<PointsInfo> mPointArrayList =
            new ArrayList<PointsInfo>();

    /**
     * Animates mCurrentStrokeWidth from the start width to mThickness; it is created on the second
     * move batch and nulled again on touch up or a second pointer.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Animates mCurrentAlpha from a fifth of mAlpha to mAlpha, with the same lifetime as
     * mValueAnimator.
     */
    private ValueAnimator mAlphaValueAnimator;
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    /**
     * Width every stroke starts from, and the width the touch-up taper heads back toward.
     */
    private final float INIT_STROKE_WIDTH;
    /**
     * Width the next move batch should reach by its last point, written by onAnimationUpdate.
     */
    private float mCurrentStrokeWidth;
    private float mCurrentAlpha;

    /**
     * The default thickness is a quarter of the maximum, rounded; for example a maximum of 60
     * gives 15.
     */
    protected BrushCalligraphy(final Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_CALLIGRAPHY);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y60));
        MIN_THICKNESS = 3;
        INIT_STROKE_WIDTH = 2;
        mCurrentStrokeWidth = INIT_STROKE_WIDTH;

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mColor);
        setThickness(Math.round(MAX_THICKNESS / 4f));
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
    public void drawPreview(final Canvas canvas, final float scale) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return;
        }

        final float[] points;
        points = PathUtil
                .generatePointsForPreView(canvas, getDrawMode(), getUnitDistance() * scale, 8, mContext);

        if (points == null) {
            return;
        }
        final int totalCount = points.length / 2;
        if (totalCount == 0) {
            return;
        }

        if (isEraserMode()) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            mDrawPaint.setXfermode(null);
        }

        final float targetWidth = mThickness;
        final float width = INIT_STROKE_WIDTH;
        final float increment = (targetWidth - width) / (totalCount / 4f);
        float tmpWidth = width + increment;

        final float targetAlpha = mAlpha;
        // Alpha starts at a fifth of the brush alpha, and is capped at 255 whenever it is set on
        // the paint.
        final float currentAlpha = mAlpha / 5;
        final float alphaIncrement = (targetAlpha - currentAlpha) / (totalCount / 4f);
        float tmpAlpha = currentAlpha + alphaIncrement;

        for (int i = 0; i < points.length; i += 2) {
            mDrawPaint.setStrokeWidth(tmpWidth);
            mDrawPaint.setAlpha(Math.round(tmpAlpha > 255 ? 255 : tmpAlpha));

            // i steps through floats, so comparing it with points.length / 4 selects the first
            // quarter of the points.
            if (i < points.length / 4) {
                canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
                tmpWidth += increment;
                tmpAlpha += alphaIncrement;
            } else if (i < points.length * 3 / 4) {
                canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
            } else {
                canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
                tmpWidth -= increment;
                tmpAlpha -= alphaIncrement;
            }
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        mDrawPaint.setAlpha(mAlpha);
        canvas.drawPoint(canvas.getWidth() / 2f, canvas.getHeight() / 2f,
                mDrawPaint);
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas layerCanvas, float x, float y) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        mPointArrayList.clear();
        mCurrentStrokeWidth = INIT_STROKE_WIDTH;
        mCurrentAlpha = mAlpha / 5f;
        mDrawPaint.setStrokeWidth(mCurrentStrokeWidth);
        mDrawPaint.setAlpha(Math.round(mCurrentAlpha));
        mDrawPaint.setXfermode(null);
        return true;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas layerCanvas, SavedPathV2 movePath, float x, float y,
                                    float touchX, float touchY) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        float[] points = getPointsFromPath(movePath, mBoundsToInvalidate);
        if (points == null || points.length <= 1) {
            return true;
        }

        if (mPointArrayList.size() < 2) {
            // The animators start only when the second batch arrives, and only if none is running,
            // so the ramp begins once the stroke has actually moved.
            if (mPointArrayList.size() == 1) {
                if (mValueAnimator == null) {
                    mValueAnimator = ValueAnimator.ofFloat(mCurrentStrokeWidth, mThickness);
                    mValueAnimator.setInterpolator(new LinearInterpolator());
                    mValueAnimator.addUpdateListener(this);
                    mValueAnimator.setDuration(100);
                    mValueAnimator.start();
                }
                if (mAlphaValueAnimator == null) {
                    mAlphaValueAnimator = ValueAnimator.ofFloat(mCurrentAlpha, mAlpha);
                    mAlphaValueAnimator.setInterpolator(new LinearInterpolator());
                    mAlphaValueAnimator.addUpdateListener(this);
                    mAlphaValueAnimator.setDuration(100);
                    mAlphaValueAnimator.start();
                }
            }
            mPointArrayList.add(new PointsInfo(points, mBoundsToInvalidate));
        } else {
            // With two batches queued, the oldest is drawn using its own stored bounds and the new
            // batch joins the queue, so drawing lags two batches behind the finger.
            PointsInfo info = mPointArrayList.remove(0);
            mPointArrayList.add(new PointsInfo(points, mBoundsToInvalidate));
            mBoundsToInvalidate.set(info.bounds);
            draw(canvas, layerCanvas, mBoundsToInvalidate, info, null, null, 0);
            // History bounds grow with every drawn batch; onTouchUpBrush later uses them to crop
            // the bitmap that is saved.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas layerCanvas, SavedPathV2 movePath, SavedPathV2 upPath,
                                    float x, float y, float touchX, float touchY, boolean isEraser, boolean isInSelectionMode) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }
        // Both animators are cancelled first, so a late update cannot change the width or alpha
        // while the tail is drawn.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mAlphaValueAnimator != null) {
            mAlphaValueAnimator.cancel();
            mAlphaValueAnimator = null;
        }

        float[] points = getPointsFromPath(movePath, mBoundsToInvalidate);

        // Bounds of all still-queued batches are merged in so the final draw covers them as well
        // as the last batch.
        for (PointsInfo n : mPointArrayList) {
            mBoundsToInvalidate.union(n.bounds);
        }

        if (points != null && points.length > 1) {
            mPointArrayList.add(new PointsInfo(points, null));
        }

        // All remaining batches are flattened into one coordinate list so the taper in
        // drawUpPathPoints spans the whole tail evenly.
        ArrayList<Float> pointList = new ArrayList<>();
        for (PointsInfo n : mPointArrayList) {
            float[] t = n.points;
            for (float f : t){
                pointList.add(f);
            }
        }
        mPointArrayList.clear();
        draw(canvas, layerCanvas, mBoundsToInvalidate, null, pointList, null, 1);
        mBoundsToAddHistory.union(mBoundsToInvalidate);

        // In eraser mode the stroke was applied directly to the main canvas, so that is the bitmap
        // cropped; otherwise the stroke sits on the layer canvas.
        Bitmap dst = Bitmap.createBitmap(isEraserMode() ? canvas.getBitmap() : layerCanvas.getBitmap(),
                mBoundsToAddHistory.left,
                mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(),
                mBoundsToAddHistory.height());

        JniBitmapHolder bitmapHolder = new JniBitmapHolder(dst);

        // The layer is composited onto the main canvas at alpha 255 because per-point alpha is
        // already in its pixels. SRC_ATOP in selection mode keeps the stroke only where the main
        // canvas already has pixels. The layer is cleared afterwards for the next stroke.
        if (!isEraserMode()) {
            if (isInSelectionMode) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }

            mDrawPaint.setAlpha(255);
            canvas.drawBitmap(dst, null, mBoundsToAddHistory, mDrawPaint);
            layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // dst is recycled only after the holder has been built from it, since a recycled bitmap
        // cannot be read.
        dst.recycle();
        // Invalidating the whole history rectangle makes the final merged stroke redraw in one
        // pass.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), isInSelectionMode, mBrushType);
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas layerCanvas, SavedPathV2 movePath, float x, float y,
                                      float touchX, float touchY) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mAlphaValueAnimator != null) {
            mAlphaValueAnimator.cancel();
            mAlphaValueAnimator = null;
        }
        if (mPointArrayList != null) {
            mPointArrayList.clear();
        }
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas canvas, BitmapCanvas layerCanvas, PenToolSavedPath penToolPath, boolean isInSelectionMode) {
        mDrawPaint.setXfermode(null);
        mDistanceOffset = 0;

        float[] points = getPointsFromPath(penToolPath, mBoundsToInvalidate);
        if (points == null) {
            return null;
        }

        // Layer Canvas에 그려지고, 바로 그 layer canvas로 부터 drawable generation를 한다.
        draw(canvas, layerCanvas, mBoundsToInvalidate, null, null, points, 2);
        // Unlike touch up, the history bounds are set rather than unioned, because the whole path
        // was drawn in this single call.
        mBoundsToAddHistory.set(mBoundsToInvalidate);

        Bitmap dst = Bitmap.createBitmap(isEraserMode() ? canvas.getBitmap() : layerCanvas.getBitmap(),
                mBoundsToAddHistory.left,
                mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(),
                mBoundsToAddHistory.height());

        if (!isEraserMode()) {
            if (isInSelectionMode) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }
            mDrawPaint.setAlpha(255);
            canvas.drawBitmap(dst, null, mBoundsToAddHistory, mDrawPaint);
            layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        JniBitmapHolder bitmapHolder = new JniBitmapHolder(dst);
        dst.recycle();
        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), isInSelectionMode, mBrushType);
    }

    @Override
    public void release() {
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        if (mValueAnimator == animator) {
            mCurrentStrokeWidth = (float) animator.getAnimatedValue();
        } else if (mAlphaValueAnimator == animator) {
            mCurrentAlpha = (float) animator.getAnimatedValue();
        }
    }

    //---------------------------
    // Draw
    //---------------------------
    private static final int DRAW_MODE_MOVE = 0;
    /**
     * Values for draw()'s drawMode argument, which choose how the points are rendered into the
     * offscreen bitmap: move batch, touch-up tail or whole path.
     */
    private static final int DRAW_MODE_UP = 1;
    private static final int DRAW_MODE_TOTAL = 2;

    /**
     * Does nothing for empty bounds. Points are rendered once into a bounds-sized bitmap on the
     * first pass, and later passes only stamp that bitmap under mTmpMatrix. Each pass then
     * advances the matrix to the next symmetric position and adds that position's bounds to
     * mBoundsToInvalidate.
     */
    private void draw(final BitmapCanvas canvas, final BitmapCanvas extraCanvas, final Rect bounds, final PointsInfo info,
                      final ArrayList<Float> pointList, final float[] pointArray, int drawMode){
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        final int left = bounds.left;
        final int top = bounds.top;
        final int right = bounds.right;
        final int bottom = bounds.bottom;

        final SymmetricalCursor symmetricalCursor =
                (SymmetricalCursor) CursorManager.getInstance().getCursor(
                        AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        final int lineCount;
        final boolean isRotateLine;
        final int num; // number of extra symmetric copies

        if (symmetricalCursor != null) {
            lineCount = symmetricalCursor.getLineCount();
            isRotateLine = symmetricalCursor.isRotateMode();
            if (isRotateLine) {
                // In rotate mode copies are spaced 180 / lineCount degrees apart; lineCount 3
                // gives num 5, so six stamps 60 degrees apart.
                num = (2 * lineCount)
                        - 1;//-1 : The original shape is excluded
            } else {
                // In mirror mode each pass also stamps a reflected copy, so lineCount 3 gives
                // three passes and six stamps, rotated 120 degrees apart.
                num = lineCount
                        - 1;//-1 : The original shape is excluded
            }
        } else {
            num = 0;
            lineCount = 0;
            isRotateLine = false;
        }

        final RectF rotateBounds = new RectF();
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap bgBitmap = null;
        try {
            bgBitmap = Bitmap.createBitmap(
                    bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = null;
            for (int i = 0; i <= num; i++) {
                extraCanvas.save();
                extraCanvas.concat(mTmpMatrix);
                if (isEraserMode()) {
                    canvas.save();
                    canvas.concat(mTmpMatrix);
                }
                //draw contents
                if (bgBitmap != null) {
                    // The switch runs only while bgCanvas is null, so points are drawn into the
                    // bitmap once and reused for every copy.
                    if (bgCanvas == null) {
                        bgCanvas = new Canvas(bgBitmap);
                        switch (drawMode) {
                            case DRAW_MODE_MOVE:
                                drawMovePathPoint(bgCanvas, info, left, top);
                                break;
                            case DRAW_MODE_UP:
                                drawUpPathPoints(bgCanvas, pointList, left, top);
                                break;
                            case DRAW_MODE_TOTAL:
                                drawTotalPathPoints(bgCanvas, pointArray, left, top);
                                break;
                            default:
                                return;
                        }
                    }

                    // The stamp is drawn at full alpha because each point already carries its own
                    // alpha. The paint alpha is restored afterwards because drawMovePathPoint
                    // carries width and alpha from one batch to the next.
                    final int alpha = mDrawPaint.getAlpha();
                    mDrawPaint.setAlpha(255);

                    // Eraser mode removes the stamp's shape from the main canvas with DST_OUT;
                    // otherwise the stamp goes onto the layer canvas.
                    if (isEraserMode()) {
                        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvas.drawBitmap(bgBitmap, left, top, mDrawPaint);
                        mDrawPaint.setXfermode(null);
                    } else {
                        extraCanvas.drawBitmap(bgBitmap, left, top, mDrawPaint);
                    }
                    mDrawPaint.setAlpha(alpha);
                }

                //- rotate
                if (symmetricalCursor != null) {
                    final float[] centerPoint = symmetricalCursor.getCenterPoints();
                    if (isRotateLine) {
                        final float angle = 180f / lineCount;
                        mTmpMatrix.postRotate(angle, centerPoint[0], centerPoint[1]);
                        rotateBounds.set(left, top, right, bottom);
                    } else { // Vertical line symmetric
                        rotateBounds.set(left, top, right, bottom);
                        final RectF vertRotate = new RectF(rotateBounds);
                        final Matrix vertMat = new Matrix();
                        // Scaling x by -1 around the centre and then rotating by twice the axis
                        // angle reflects the stamp across the symmetry axis. The preTranslate puts
                        // the bitmap at left, top before that reflection is applied.
                        vertMat.postScale(-1, 1, centerPoint[0], centerPoint[1]);
                        vertMat.postRotate(symmetricalCursor.getRotateAngle() * 2, centerPoint[0], centerPoint[1]);
                        vertMat.mapRect(vertRotate);

                        rotateBounds.union(vertRotate);
                        vertMat.preTranslate(left, top);

                        final int alpha = mDrawPaint.getAlpha();
                        mDrawPaint.setAlpha(255);

                        if (isEraserMode()) {
                            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvas.drawBitmap(bgBitmap, vertMat, mDrawPaint);
                            mDrawPaint.setXfermode(null);
                        } else {
                            extraCanvas.drawBitmap(bgBitmap, vertMat, mDrawPaint);
                        }
                        mDrawPaint.setAlpha(alpha);

                        final float angle = 360f / lineCount;
                        mTmpMatrix.postRotate(angle, centerPoint[0], centerPoint[1]);
                    }
                    // Maps the accumulated bounds to the next copy's position so that this pass's
                    // union covers where that copy is drawn.
                    mTmpMatrix.mapRect(rotateBounds);
                }

                extraCanvas.restore();
                if (isEraserMode()) {
                    canvas.restore();
                }

                int boundsBottom = Math.round(rotateBounds.bottom);
                int boundsRight = Math.round(rotateBounds.right);
                mBoundsToInvalidate.union(Math.round(rotateBounds.left), Math.round(rotateBounds.top), boundsRight, boundsBottom);
            }// end for
            // The accumulated invalidate rectangle is then adjusted by PathUtil against the layer
            // canvas size.
            PathUtil.computeBounds(mBoundsToInvalidate, 0, extraCanvas.getWidth(),
                    extraCanvas.getHeight());

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            if (bgBitmap != null) {
                bgBitmap.recycle();
            }
        }
    }

    /**
     * Once the paint width, rounded up, has reached mThickness, the whole batch is drawn at
     * constant width and full brush alpha. Otherwise width and alpha rise linearly from the
     * paint's current values to the animated targets. The final values are left on the paint so
     * the next batch continues from them; for example width 2 toward 8 over 6 points draws 2 to 7
     * and leaves 8.
     */
    private void drawMovePathPoint(final Canvas canvas, final PointsInfo info, final int left, final int top) {
        final float[] points = info.points;
        canvas.save();
        canvas.translate(-left, -top);

        if (Math.ceil(mDrawPaint.getStrokeWidth()) >= mThickness) {
            mDrawPaint.setAlpha(mAlpha);
            if (isEraserMode()) {
                mDrawPaint.setXfermode(null);
            }
            for (int i = 0; i < points.length; i += 2) {
                canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
            }
        } else {
            final float totalDrawPoint = points.length / 2;
            if (totalDrawPoint != 0) {
                //width
                final float deltaWidth = mCurrentStrokeWidth
                        - mDrawPaint.getStrokeWidth();
                final float increment = deltaWidth / totalDrawPoint;
                float currentWidth = mDrawPaint.getStrokeWidth();

                //alphaDelta
                final float deltaAlpha = mCurrentAlpha
                        - mDrawPaint.getAlpha();
                final float alphaIncrement = deltaAlpha / totalDrawPoint;
                float currentAlpha = mDrawPaint.getAlpha();

                for (int i = 0; i < points.length; i += 2) {
                    mDrawPaint.setStrokeWidth(currentWidth);
                    mDrawPaint.setAlpha(Math.round(currentAlpha));

                    if (isEraserMode()) {
                        mDrawPaint.setXfermode(null);
                        canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
                    } else {
                        canvas.drawPoint(points[i], points[i + 1], mDrawPaint);
                    }

                    currentWidth += increment;
                    currentAlpha += alphaIncrement;
                }
                mDrawPaint.setStrokeWidth(currentWidth);
                mDrawPaint.setAlpha(Math.round(currentAlpha));
            }
        }
        canvas.restore();
    }

    /**
     * Width falls linearly from the paint's current width toward 2, and alpha toward a fifth of
     * mAlpha, across every remaining point. For example width 12 over 20 points gives an increment
     * of 0.5, so the last point is drawn at 2.5. Coordinates are shifted by left and top here
     * because the canvas is not translated.
     */
    private void drawUpPathPoints(final Canvas canvas, final ArrayList<Float> points, final int left, final int top) {
        final float totalDrawPoint = points.size() / 2;
        if (totalDrawPoint == 0) {
            return;
        }

        final float increment = (mDrawPaint.getStrokeWidth() - INIT_STROKE_WIDTH) / totalDrawPoint;
        float currentWidth = mDrawPaint.getStrokeWidth();
        final float alphaIncrement = ((float) (mDrawPaint.getAlpha() - (mAlpha / 5))) / totalDrawPoint;
        float currentAlpha = mDrawPaint.getAlpha();

        for (int i=0; i<points.size(); i+=2) {
            mDrawPaint.setStrokeWidth(currentWidth);
            mDrawPaint.setAlpha(Math.round(currentAlpha));

            if (isEraserMode()) {
                mDrawPaint.setXfermode(null);
                canvas.drawPoint(points.get(i) - left, points.get(i+1) - top, mDrawPaint);
            } else {
                canvas.drawPoint(points.get(i) - left, points.get(i+1) - top, mDrawPaint);
            }

            currentWidth -= increment;
            currentAlpha -= alphaIncrement;
        }
    }

    private void drawTotalPathPoints(final Canvas canvas, final float[] points, final int left, final int top) {
        final float targetWidth = mThickness;
        final float width = INIT_STROKE_WIDTH;
        // 144 floats are 72 points, so width climbs from 2 to mThickness over the first 72 points;
        // thickness 14 gives 12 / 72 per point. It falls by the same step over the last 72 points.
        final float tmpIncrement = (targetWidth - width) / (144 * 0.5f);
        float tmpWidth = width;

        final float targetAlpha = mAlpha;
        final float alpha = mAlpha / 5f;
        final float tmpAlphaIncrement = (targetAlpha - alpha) / (144 * 0.5f);
        float tmpAlpha = alpha;

        canvas.save();
        canvas.translate(-left, -top);
        // taper in over the first 144 coordinates and out over the last 144
        for (int i=0; i<points.length; i+=2) {
            mDrawPaint.setStrokeWidth(tmpWidth);
            mDrawPaint.setAlpha(Math.round(tmpAlpha > 255 ? 255 : tmpAlpha));

            if (i < 144) {
                canvas.drawPoint(points[i], points[i+1], mDrawPaint);
                tmpWidth += tmpIncrement;
                tmpAlpha += tmpAlphaIncrement;
            } else if (i < points.length - 144) {
                canvas.drawPoint(points[i], points[i+1], mDrawPaint);
            } else {
                canvas.drawPoint(points[i], points[i+1], mDrawPaint);
                tmpWidth -= tmpIncrement;
                tmpAlpha -= tmpAlphaIncrement;
            }
        }
        canvas.restore();
    }

    @Override
    protected float getUnitDistance() {
        return 1;
    }

    @Override
    public boolean isSupportLazyDrawing() {
        return true;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }
}
