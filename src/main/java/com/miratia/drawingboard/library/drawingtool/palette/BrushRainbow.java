/*
 * Paints a rainbow stroke: each sampled point of a path becomes a short column of seven coloured
 * round dots, turned to the stroke direction. Points and their angles come from
 * getPointsFromPathWithDegree. drawRainbow adds extra columns at sharp turns so the band stays
 * closed. draw renders the columns into a scratch bitmap and stamps it onto the temporary canvas
 * once per symmetry copy. At touch up, or when a pen-tool path is drawn whole, the touched region
 * of the temporary canvas is copied onto the main canvas with the brush alpha and returned as an
 * undo stack item.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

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

/**
 * 彩虹笔
 */
public class BrushRainbow extends AbstractBrush {
    /**
     * Angle of the last drawn column; Float.MAX_VALUE means none yet, so the first point of a
     * stroke gets no fill-in between angles.
     */
    private float mPrevDegree = Float.MAX_VALUE;
    /**
     * Set at the start of each stroke so a first point with angle exactly 0 can be skipped in
     * drawRainbow.
     */
    private boolean mIsFirstDraw = true;

    /**
     * How far the point bounds are grown before drawing so the outer dots fit; recomputed in
     * setThickness.
     */
    private int mPadding = 0;
    /**
     * Spacing between points along the path, and the arc step the outer dot may move between
     * columns at a turn.
     */
    private float mUnitDistance = 0;

    /**
     * Largest thickness, taken from a dimension resource and rounded to whole pixels.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    /**
     * Round caps make each drawPoint a round dot, so one column is seven dots spaced one thickness
     * apart. The start thickness is a tenth of the maximum.
     */
    protected BrushRainbow(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_RAINBOW);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y80));
        MIN_THICKNESS = 1;

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setColor(mColor);
        setThickness(Math.round(MAX_THICKNESS * 0.1f));

        mIsDrawGuidePenPreview = false;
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
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public boolean isSupportChangeColor() {
        return false;
    }

    @Override
    public boolean isDrawTempCanvasWithAlpha() {
        return true;
    }

    /**
     * The alpha is only stored and the paint stays opaque, so overlapping dots in one stroke do
     * not build up; mAlpha is applied once, through saveLayerAlpha in drawPreview or the paint
     * alpha when the temporary bitmap is copied to the main canvas.
     */
    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mDrawPaint.setAlpha(255);
    }

    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);

        // The outer dots sit three thicknesses from the centre, plus half a thickness and two
        // pixels of margin; for thickness 8 this gives 24 + 4 + 2 = 30.
        mPadding = Math.round((mThickness * 3) + (mThickness / 2.0f) + 2);
        // One eighth of the thickness, but never under half a pixel: thickness 8 gives 1.0,
        // thickness 2 gives 0.5.
        mUnitDistance = Math.max(mThickness * 0.125f, 0.5f);
    }

    @Override
    public void drawPreview(Canvas canvas, float unitDistanceScale) {
        mDistanceOffset = 0;
        Path path;
        // Rectangle mode draws its own preview outline from quarter-width and fifth-height insets
        // instead of the PathUtil shape.
        if (getDrawMode() == Palette.DRAW_MODE.DRAW_FIGURE_RECT) {
            final int padding = canvas.getWidth() / 4;
            final int paddingVertical = canvas.getHeight() / 5;
            final float right = canvas.getWidth() - padding;
            final float bottom = canvas.getHeight() - paddingVertical;
            final float left = padding;
            final float top = paddingVertical;
            path = new Path();
            path.moveTo(left, top);
            path.lineTo(right, top);
            path.lineTo(right, bottom);
            path.lineTo(left, bottom);
            path.lineTo(left, top);
            // After closing at the top-left corner the path runs on to the middle of the top edge,
            // so that corner is passed again and is drawn as a turn.
            path.lineTo(left + (right - left) / 2.0f, top - 0.1f);
        } else {
            path = PathUtil.generatePathForPreView(canvas, getDrawMode(), 8.0f, mContext);
        }
        if (path != null) {
            // Each preview is a fresh stroke, so the angle state is reset and SRC mode lets a dot
            // replace what is under it on the layer.
            mPrevDegree = Float.MAX_VALUE;
            mIsFirstDraw = true;
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            // unitDistanceScale scales the point spacing to the preview canvas.
            final ArrayList<PointData> points = getPointsFromPathWithDegree(path, canvas, unitDistanceScale * getUnitDistance(), mBoundsToInvalidate);
            if (points != null && !points.isEmpty()) {
                int saveCount;
                // The whole rainbow goes into one layer at mAlpha, so it fades evenly; older
                // platforms need the overload with save flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha);
                } else {
                    saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha, Canvas.ALL_SAVE_FLAG);
                }
                drawRainbow(canvas, points, 0, 0);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        mDrawPaint.setXfermode(null);
        // Draws one column at angle 0 in the canvas centre; isPreview puts mAlpha into each colour
        // because no layer is used here.
        drawRainbowPoints(canvas, 0, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, true);
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, float x, float y) {
        // A new stroke has no previous angle. A null xfermode restores normal blending after
        // preview or pen-tool drawing.
        mPrevDegree = Float.MAX_VALUE;
        mIsFirstDraw = true;
        mDrawPaint.setXfermode(null);
        return false;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, SavedPathV2 path, float x, float y, float pressure, float timestamp) {

    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, SavedPathV2 path, float x, float y, float pressure, float timestamp) {
        // Line, rectangle and oval strokes are drawn only at touch up from the figure path, so
        // moves draw nothing in those modes.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        // The point bounds are grown by mPadding so the rotated columns fit, the points are drawn
        // onto the temporary canvas, and the area joins the region later saved to history.
        final ArrayList<PointData> points = getPointsFromPathWithDegree(path, mBoundsToInvalidate);
        if (points != null && !points.isEmpty()) {
            mBoundsToInvalidate.left -= mPadding;
            mBoundsToInvalidate.top -= mPadding;
            mBoundsToInvalidate.right += mPadding;
            mBoundsToInvalidate.bottom += mPadding;
            draw(tempCanvas, mBoundsToInvalidate, points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, SavedPathV2 pathNormal, SavedPathV2 pathFigure, float x, float y, float pressure, float timestamp, boolean isBrush, boolean isDrawTemporary) {
        SavedPathV2 path;
        // Normal mode ends the freehand path; figure modes clear the temporary canvas first, since
        // the figure is redrawn whole from pathFigure.
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                path = pathNormal;
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                path = pathFigure;
                break;
            default:
                path = null;
                break;
        }

        final ArrayList<PointData> points = getPointsFromPathWithDegree(path, mBoundsToInvalidate);
        if (points != null && !points.isEmpty()) {
            mBoundsToInvalidate.left -= mPadding;
            mBoundsToInvalidate.top -= mPadding;
            mBoundsToInvalidate.right += mPadding;
            mBoundsToInvalidate.bottom += mPadding;
            draw(tempCanvas, mBoundsToInvalidate, points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        // Copies only the touched region of the temporary canvas; this crop is what gets drawn
        // onto the main canvas and stored for undo.
        final Bitmap bitmap = Bitmap.createBitmap(tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

        // The stroke alpha is applied here, once, to the whole bitmap. SRC_ATOP keeps temporary
        // drawing only where the main canvas already has pixels. The paint goes back to opaque for
        // later dot drawing.
        mDrawPaint.setAlpha(mAlpha);
        if (isDrawTemporary) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        mainCanvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        mDrawPaint.setAlpha(255);

        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The whole stroke area is invalidated, not just the last segment.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        final JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        // The crop is recycled as soon as the holder is built; the returned stack item keeps the
        // holder with bounds, thickness, colour and alpha.
        bitmap.recycle();
        return new StackItemBitmapHolder(mContext, holder, mBoundsToAddHistory, mThickness, mColor, mAlpha, false, isDrawTemporary, mBrushType);
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, PenToolSavedPath path, boolean isDrawTemporary) {
        // A pen-tool path is drawn whole at once, so angle state and distance offset start fresh
        // and SRC mode is used while stamping.
        mPrevDegree = Float.MAX_VALUE;
        mIsFirstDraw = true;
        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mDistanceOffset = 0;

        final ArrayList<PointData> points = getPointsFromPathWithDegree(path, mBoundsToInvalidate);
        if (points != null && !points.isEmpty()) {
            mBoundsToInvalidate.left -= mPadding;
            mBoundsToInvalidate.top -= mPadding;
            mBoundsToInvalidate.right += mPadding;
            mBoundsToInvalidate.bottom += mPadding;
            draw(tempCanvas, mBoundsToInvalidate, points);
            // Here the history bounds are set rather than unioned, since nothing else was drawn
            // for this path.
            mBoundsToAddHistory.set(mBoundsToInvalidate);
        }

        final Bitmap bitmap = Bitmap.createBitmap(tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        if (isDrawTemporary) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        } else {
            mDrawPaint.setXfermode(null);
        }
        mDrawPaint.setAlpha(mAlpha);
        mainCanvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        mDrawPaint.setAlpha(255);

        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        final JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        bitmap.recycle();
        return new StackItemBitmapHolder(mContext, holder, mBoundsToAddHistory, mThickness, mColor, mAlpha, false, isDrawTemporary, mBrushType);
    }

    @Override
    public void release() {

    }

    @Override
    protected float getUnitDistance() {
        return mUnitDistance;
    }

    /**
     * Draws one column per point; offsetX and offsetY move canvas coordinates into the scratch
     * bitmap, whose origin is the bounds' top-left.
     */
    private void drawRainbow(Canvas canvas, ArrayList<PointData> points, float offsetX, float offsetY) {
        for (PointData point : points) {
            if (mPrevDegree != Float.MAX_VALUE) {
                float degree;
                // The outer dot turns on a circle of radius three thicknesses. unitCircleDistance
                // is how far it moves for this angle change, and degreeAmount is the angle that
                // moves it one unit distance. Thickness 8 gives a circumference of about 150.8 and
                // a step of about 2.39 degrees.
                double currentCircleDistance = (mThickness * 3) * 2 * Math.PI;
                double unitCircleDistance = Math.abs((mPrevDegree - point.angle)) / 360.0f * currentCircleDistance;
                float degreeAmount = (float) ((360.0f * getUnitDistance()) / currentCircleDistance);

                // Only a turn that would leave a gap at the outer dot gets extra columns.
                if ((float) unitCircleDistance > getUnitDistance()) {

                    // Picks the signed turn across the 0/360 seam. From 350 to 10 the turn is +20;
                    // from 10 to 350 it is -20. Otherwise it is the plain difference.
                    if (point.angle < 90.0f && mPrevDegree > 270.0f) {
                        degree = (360.0f - mPrevDegree) + point.angle;
                    } else if (point.angle > 270.0f && mPrevDegree < 90.0f) {
                        degree = -((360.0f - point.angle) + mPrevDegree);
                    } else {
                        degree = point.angle - mPrevDegree;
                    }

                    if (degree < 0) {
                        degreeAmount = -1 * degreeAmount;
                    }

                    float currentAngle = mPrevDegree + degreeAmount;
                    // Extra columns are drawn at the current point, rotated through angles between
                    // the old and new one. With a 2.39-degree step and a 20-degree turn, eight
                    // columns are added (steps 1 to 8, since 9 × 2.39 exceeds 20).
                    for (float i = Math.abs(degreeAmount); i < Math.abs(degree); i += Math.abs(degreeAmount)) {
                        drawRainbowPoints(canvas, currentAngle, point.x - offsetX, point.y - offsetY, false);
                        currentAngle += degreeAmount;
                        if (currentAngle > 360) {
                            currentAngle -= 360.0f;
                        }
                    }

                }
            }

            // A first point whose angle is exactly 0 is neither drawn nor kept as mPrevDegree, so
            // the next point's angle starts the stroke.
            if (mIsFirstDraw) {
                mIsFirstDraw = false;
                if (point.angle == 0) {
                    continue;
                }
            }
            mPrevDegree = point.angle;
            drawRainbowPoints(canvas, mPrevDegree, point.x - offsetX, point.y - offsetY, false);
        }
    }

    /**
     * Rotating the canvas about the point turns the vertical column of seven dots, from three
     * thicknesses above to three below, to the given angle; save and restore keep the rotation off
     * later drawing.
     */
    private void drawRainbowPoints(Canvas canvas, float degree, float offsetX, float offsetY, boolean isPreview) {
        canvas.save();
        canvas.rotate(degree, offsetX, offsetY);
        // Preview colours carry mAlpha because drawPreviewPencil draws straight onto the canvas
        // with no alpha layer.
        if (isPreview) {
            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0xFF, 0x00, 0x00));
                canvas.drawPoint(offsetX, offsetY - (mThickness * 3), mDrawPaint);
            }

            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0xFF, 0x8C, 0x00));
                canvas.drawPoint(offsetX, offsetY - (mThickness * 2), mDrawPaint);
            }

            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0xFF, 0xFF, 0x00));
                canvas.drawPoint(offsetX, offsetY - mThickness, mDrawPaint);
            }

            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0x00, 0xFF, 0x00));
                canvas.drawPoint(offsetX, offsetY, mDrawPaint);
            }

            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0x00, 0x00, 0xFF));
                canvas.drawPoint(offsetX, offsetY + mThickness, mDrawPaint);
            }

            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0x4B, 0x00, 0x82));
                canvas.drawPoint(offsetX, offsetY + (mThickness * 2), mDrawPaint);
            }

            {
                mDrawPaint.setColor(Color.argb(mAlpha, 0x80, 0x00, 0x80));
                canvas.drawPoint(offsetX, offsetY + (mThickness * 3), mDrawPaint);
            }
        } else {
            {
                // Stroke colours are opaque; alpha is applied later when the temporary bitmap is
                // composited.
                mDrawPaint.setColor(0xffff0000); //!<red
                canvas.drawPoint(offsetX, offsetY - (mThickness * 3), mDrawPaint);
            }

            {
                mDrawPaint.setColor(0xffff8c00); //!<orange
                canvas.drawPoint(offsetX, offsetY - (mThickness * 2), mDrawPaint);
            }

            {
                mDrawPaint.setColor(0xffffff00); //!<yellow
                canvas.drawPoint(offsetX, offsetY - mThickness, mDrawPaint);
            }

            {
                mDrawPaint.setColor(0xff00ff00); //!<green
                canvas.drawPoint(offsetX, offsetY, mDrawPaint);
            }

            {
                mDrawPaint.setColor(0xff0000ff); //!<blue
                canvas.drawPoint(offsetX, offsetY + mThickness, mDrawPaint);
            }

            {
                mDrawPaint.setColor(0xff4b0082); //!<indigo
                canvas.drawPoint(offsetX, offsetY + (mThickness * 2), mDrawPaint);
            }

            {
                mDrawPaint.setColor(0xff800080); //!<purple
                canvas.drawPoint(offsetX, offsetY + (mThickness * 3), mDrawPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Draws the rainbow once into a scratch bitmap the size of validBounds, then stamps that
     * bitmap once for each symmetry copy, widening mBoundsToInvalidate to cover the copies. Empty
     * bounds draw nothing.
     */
    private void draw(final BitmapCanvas canvas, final Rect validBounds, final ArrayList<PointData> points) {
        if (validBounds.width() <= 0 || validBounds.height() <= 0) {
            return;
        }

        final int left = validBounds.left;
        final int top = validBounds.top;
        final int right = validBounds.right;
        final int bottom = validBounds.bottom;

        // With no symmetry cursor there are no repeats and the stroke is stamped once.
        final SymmetricalCursor cursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        final int cursorLineCount;
        final int repeatCount;
        final boolean isRotateMode;
        if (cursor != null) {
            cursorLineCount = cursor.getLineCount();
            isRotateMode = cursor.isRotateMode();
            // Rotate mode needs twice as many copies at half the angle: 4 lines give 7 repeats, so
            // 8 copies 45 degrees apart. Mirror mode with 4 lines gives 4 passes 90 degrees apart,
            // each with a mirrored copy.
            repeatCount = cursorLineCount * (isRotateMode ? 2 : 1) - 1;
        } else {
            repeatCount = 0;
            cursorLineCount = 0;
            isRotateMode = false;
        }

        Bitmap brushBitmap = null;
        final RectF brushBounds = new RectF();
        float[] cursorCenters;
        float centerX;
        float centerY;

        // mTmpMatrix accumulates the rotation of each pass, so it must start as identity for every
        // call.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        try {
            brushBitmap = Bitmap.createBitmap(validBounds.width(), validBounds.height(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(brushBitmap);
            boolean hasDrawn = false;

            // the stroke is always drawn at least once, then repeated for each symmetry line
            int i = 0;
            do {
                canvas.save();
                canvas.concat(mTmpMatrix);

                // The points are rendered into the scratch bitmap only on the first pass; later
                // passes reuse the same pixels under a new transform.
                if (!hasDrawn) {
                    hasDrawn = true;
                    drawRainbow(c, points, left, top);
                }

                canvas.drawBitmap(brushBitmap, left, top, mDrawPaint);
                if (cursor != null) {
                    cursorCenters = cursor.getCenterPoints();
                    centerX = cursorCenters[0];
                    centerY = cursorCenters[1];
                    if (isRotateMode) {
                        // Advances the matrix for the next pass: 180 divided by the line count in
                        // rotate mode.
                        mTmpMatrix.postRotate(180.0f / cursorLineCount, centerX, centerY);
                        brushBounds.set(left, top, right, bottom);
                    } else {
                        // Mirror mode also stamps a copy reflected across the line through the
                        // centre at the cursor's rotate angle (a horizontal flip, then a rotation
                        // by twice that angle), and adds its rectangle to the bounds.
                        brushBounds.set(left, top, right, bottom);
                        final RectF brushBounds2 = new RectF(brushBounds);
                        Matrix tmpMatrix2 = new Matrix();
                        tmpMatrix2.postScale(-1, 1, centerX, centerY);
                        tmpMatrix2.postRotate(cursor.getRotateAngle() * 2.0f, centerX, centerY);

                        canvas.save();
                        canvas.concat(tmpMatrix2);
                        tmpMatrix2.mapRect(brushBounds2);
                        brushBounds.union(brushBounds2);
                        canvas.drawBitmap(brushBitmap, left, top, mDrawPaint);
                        canvas.restore();

                        // In mirror mode each pass turns a full 360 divided by the line count.
                        mTmpMatrix.postRotate(360.0f / cursorLineCount, centerX, centerY);
                    }

                    // brushBounds is mapped by the matrix after it has been advanced for the next
                    // pass; without a cursor it stays empty, and Rect.union ignores an empty
                    // rectangle.
                    mTmpMatrix.mapRect(brushBounds);
                }
                canvas.restore();

                mBoundsToInvalidate.union((int) brushBounds.left, (int) brushBounds.top, (int) brushBounds.right, (int) brushBounds.bottom);
            } while (i++ < repeatCount);

            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            // The scratch bitmap is used only inside this call, so it is recycled on every exit
            // path.
            if (brushBitmap != null) {
                brushBitmap.recycle();
            }
        }
    }
}
