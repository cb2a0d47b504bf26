/*
 * Paints strokes by stamping a square brush bitmap at points sampled along a path. The stamp is
 * filled with the current color and cut to a brush shape. Each touch move renders its new segment
 * into an offscreen bitmap. That bitmap is drawn onto the temporary canvas, or punched out of the
 * main canvas with DST_OUT in eraser mode, once per symmetry copy. Touch up and the pen tool then
 * crop the changed area, merge it into the main canvas and return it as a history item. An
 * optional degree mode rotates each stamp by the angle carried with its point, and changing color,
 * thickness or sub-pen rebuilds the stamp.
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
import android.graphics.Xfermode;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;

public class BrushPaint extends AbstractBrush {
    /**
     * Built-in brush shapes indexed by mSelectedPenIdx; setSelectSubPenIndex keeps that index
     * inside this array.
     */
    private static final int[] sSubPenResIds = {
            R.drawable.paint_brush,
            R.drawable.paint_brush2,
            R.drawable.paint_brush3,
            R.drawable.paint_brush4,
    };
    /**
     * When true, strokes use points carrying an angle and each stamp is rotated; it also changes
     * how setThickness computes the bounds padding. setDrawWithDegree flips it without rebuilding
     * the stamp.
     */
    protected boolean mIsDrawWithDegree;
    /**
     * The current stamp, mThickness pixels square, filled with mColor and masked by the brush
     * shape; rebuilt by updatePencilBitmap and recycled by release.
     */
    protected Bitmap mPaintBrushBitmap;
    /**
     * Opacity ceiling: non-eraser paths set alpha to round(mMaxAlpha * mAlpha / 255), so at the
     * default 255 the alpha equals mAlpha, while a ceiling of 128 with mAlpha 255 gives 128.
     * Eraser mode uses mAlpha directly.
     */
    protected float mMaxAlpha = 255f;
    /**
     * Thickness limits in pixels, read from dimension resources once per instance.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    /**
     * Used by getBrushDrawableResourceId when neither the subclass hook nor a custom brush file
     * supplies a shape.
     */
    private int mSelectedPenIdx = 0;

    protected BrushPaint(Context context, Palette.BRUSH_TYPE type) {
        super(context, type);
        // getDimension returns pixels; both limits are rounded to whole pixels and the minimum is
        // held at 1 or more, so it is never zero.
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y120));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y15)), 1);
        // Bitmap filtering smooths stamps when they are scaled or rotated.
        mDrawPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // setThickness also builds the first stamp through updatePencilBitmap, so the stamp exists
        // once construction ends.
        setThickness(Math.round(context.getResources().getDimension(R.dimen.y40)));
    }

    @Override
    public int getSubPenText() {
        return R.string.sub_type;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    @Override
    public void setSelectSubPenIndex(int index) {
        mCustomBrushFilePath = null;
        mCustomBrushPosition = -1;
        // Out-of-range indexes are clamped, e.g. 7 becomes 3 and -2 becomes 0. The custom brush
        // path and position are cleared before the stamp is rebuilt.
        mSelectedPenIdx = index < 0 ? 0 : (index >= sSubPenResIds.length ? sSubPenResIds.length - 1 : index);
        updatePencilBitmap();
    }

    @Override
    public boolean isSupportCustomBrush() {
        return true;
    }

    @Override
    public boolean isNeedToHardwareAccelerated() {
        return true;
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
    public void setEraserMode(boolean isEraserMode) {
        super.setEraserMode(isEraserMode);
        // DST_OUT removes destination pixels in proportion to the stamp's alpha, turning the same
        // stamps into an eraser; null restores normal source-over painting.
        if (isEraserMode()) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            mDrawPaint.setXfermode(null);
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // The stamp has the color baked in, so every color change rebuilds it.
        updatePencilBitmap();
    }

    @Override
    public void setThickness(int thickness) {
        // A rotated square stamp reaches up to half its diagonal from its point, so padding is
        // sqrt((t/2)^2 + (t/2)^2); for t = 40 that is sqrt(800) ≈ 28.28, cast down to 28.
        if (mIsDrawWithDegree) {
            mThickness = thickness;
            mDrawPaint.setStrokeWidth(mThickness);
            mBoundsPadding = (int) Math.sqrt(Math.pow(mThickness * 0.5, 2) + Math.pow(mThickness * 0.5, 2));
        } else {
            super.setThickness(thickness);
        }
        // Rebuilt after every thickness change because the stamp bitmap is mThickness pixels
        // square.
        updatePencilBitmap();
    }

    @Override
    public void drawPreview(Canvas canvas, float scale) {
        // Alpha and transfer mode are set here because the paint may still hold state from the
        // last stroke, such as the SRC_ATOP left after a shapes-mode merge.
        if (isEraserMode()) {
            mDrawPaint.setAlpha(mAlpha);
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            mDrawPaint.setAlpha(Math.round(mMaxAlpha * mAlpha / 0xFF));
            mDrawPaint.setXfermode(null);
        }

        if (mIsDrawWithDegree) {
            Path previewPath = PathUtil.generatePathForPreView(canvas, getDrawMode(), 8f, mContext);
            // Clearing the leftover spacing offset makes the preview start sampling at the path's
            // first point; spacing is multiplied by scale to match the scaled stamps.
            mDistanceOffset = 0;
            drawPointsWithDegreePreview(canvas,
                    getPointsFromPathWithDegree(previewPath, canvas, getUnitDistance() * scale, null), scale);
        } else {
            float[] points = PathUtil.generatePointsForPreView(canvas, getDrawMode(),
                    getUnitDistance() * scale, 8f, mContext);
            drawPointsPreView(canvas, points, scale);
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        // Centers one stamp in the canvas; on a 200x200 canvas with thickness 40 its top-left
        // lands at (80, 80).
        canvas.drawBitmap(mPaintBrushBitmap,
                canvas.getWidth() / 2f - mThickness / 2f,
                canvas.getHeight() / 2f - mThickness / 2f, mDrawPaint);
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float x, float y) {
        // Alpha is fixed for the stroke before any stamp is drawn; the xfermode is reset only
        // outside eraser mode, so the DST_OUT set by setEraserMode is kept.
        if (isEraserMode()) {
            mDrawPaint.setAlpha(mAlpha);
        } else {
            mDrawPaint.setAlpha(Math.round(mMaxAlpha * mAlpha / 0xFF));
            mDrawPaint.setXfermode(null);
        }
        return false;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, float lastX, float lastY, float x, float y) {
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, float lastX, float lastY, float x, float y) {
        // Figure modes (line, rect, oval) draw nothing while moving and return false; their shape
        // is drawn on touch up from the figure path.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        float[] points = null;
        ArrayList<PointData> degreeArray = null;
        if (mIsDrawWithDegree) {
            // The same mBoundsToInvalidate is then passed to draw(), which uses it as the size and
            // offset of its offscreen bitmap.
            degreeArray = getPointsFromPathWithDegree(savedPath, mBoundsToInvalidate);
        } else {
            points = getPointsFromPath(savedPath, mBoundsToInvalidate);
        }
        draw(canvas, tempCanvas, mBoundsToInvalidate, degreeArray, points);
        // mBoundsToAddHistory collects every segment's area across the stroke, so touch up can
        // crop the whole stroke.
        mBoundsToAddHistory.union(mBoundsToInvalidate);

        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas,
                                       SavedPathV2 savedPath, SavedPathV2 figureSavedPath,
                                       float lastX, float lastY, float x, float y, boolean isDotted, boolean isShapesPreClear) {
        SavedPathV2 pathWillBeDraw = null;
        switch (getDrawMode()) {
            // DRAW_NORMAL draws the final segment and then falls through to default's break,
            // leaving pathWillBeDraw null.
            case DRAW_NORMAL:
                float[] points = null;
                ArrayList<PointData> degreeArray = null;
                if (mIsDrawWithDegree) {
                    degreeArray = getPointsFromPathWithDegree(savedPath, mBoundsToInvalidate);
                } else {
                    points = getPointsFromPath(savedPath, mBoundsToInvalidate);
                }
                draw(canvas, tempCanvas, mBoundsToInvalidate, degreeArray, points);
            default:
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                pathWillBeDraw = figureSavedPath;
                break;
        }

        if (pathWillBeDraw != null) {
            // The temporary canvas is cleared, then the figure is sampled from the start of its
            // path (offset 0) and drawn in one pass; if that yields no points, no history item is
            // returned.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float[] points = null;
            ArrayList<PointData> degreeArray = null;
            if (mIsDrawWithDegree) {
                degreeArray = getPointsFromPathWithDegree(pathWillBeDraw, mBoundsToInvalidate);
                if (degreeArray == null || degreeArray.isEmpty()) {
                    return null;
                }
            } else {
                points = getPointsFromPath(pathWillBeDraw, 0, mBoundsToInvalidate);
                if (points == null || points.length < 2) {
                    return null;
                }
            }
            draw(canvas, tempCanvas, mBoundsToInvalidate, degreeArray, points);
        }

        mBoundsToAddHistory.union(mBoundsToInvalidate);
        // In eraser mode the strokes were already cut out of the main canvas, so the crop comes
        // from it; otherwise the stroke exists only on the temporary canvas. The bounds must lie
        // inside the bitmap with positive size, or createBitmap throws.
        Bitmap resultBitmap = Bitmap.createBitmap(isEraserMode() ? canvas.getBitmap() : tempCanvas.getBitmap(),
                mBoundsToAddHistory.left,
                mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(),
                mBoundsToAddHistory.height());
        JniBitmapHolder holder = new JniBitmapHolder(resultBitmap);

        if (!isEraserMode()) {
            // SRC_ATOP paints only where the main canvas already has pixels. Full alpha is used
            // because opacity was applied when the stamps were drawn. SRC_ATOP stays on the paint
            // until onTouchDownBrush or drawPreview resets it.
            if (isShapesPreClear) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }
            mDrawPaint.setAlpha(0xff);
            canvas.drawBitmap(resultBitmap, null, mBoundsToAddHistory, mDrawPaint);
            // Clearing the temporary canvas after the merge readies it for the next stroke.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        resultBitmap.recycle();
        // Widens the invalidate area to the whole stroke so the merged pixels are redrawn.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        return new StackItemBitmapHolder(mContext, holder,
                mBoundsToAddHistory,
                mThickness, mColor, isEraserMode(), isShapesPreClear, mBrushType);
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas canvas, BitmapCanvas tempCanvas, PenToolSavedPath penToolSavedPath, boolean isShapesMode) {
        if (isEraserMode()) {
            mDrawPaint.setAlpha(mAlpha);
        } else {
            mDrawPaint.setAlpha(Math.round(mMaxAlpha * mAlpha / 0xFF));
            mDrawPaint.setXfermode(null);
        }
        float[] points = null;
        ArrayList<PointData> degreeArray = null;
        mDistanceOffset = 0; // Clear the data left over from previous creation
        if (mIsDrawWithDegree) {
            degreeArray = getPointsFromPathWithDegree(penToolSavedPath, mBoundsToInvalidate);
            if (degreeArray == null || degreeArray.isEmpty()) {
                return null;
            }
        } else {
            points = getPointsFromPath(penToolSavedPath, 0, mBoundsToInvalidate);
            if (points == null || points.length < 2) {
                return null;
            }
        }
        draw(canvas, tempCanvas, mBoundsToInvalidate, degreeArray, points);
        // set rather than union: the pen tool path is drawn in one call, so this call's bounds are
        // the whole result.
        mBoundsToAddHistory.set(mBoundsToInvalidate);

        Bitmap resultBitmap = Bitmap.createBitmap(isEraserMode()
                ? canvas.getBitmap() : tempCanvas.getBitmap(),
                mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height()
        );
        JniBitmapHolder holder = new JniBitmapHolder(resultBitmap);
        if (!isEraserMode()) {
            if (isShapesMode) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }

            mDrawPaint.setAlpha(0xff);
            canvas.drawBitmap(resultBitmap, null, mBoundsToAddHistory, mDrawPaint);
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        resultBitmap.recycle();
        return new StackItemBitmapHolder(mContext, holder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), isShapesMode, mBrushType);
    }

    @Override
    protected float getUnitDistance() {
        // Grows linearly with thickness: mThickness 40 with a maximum of 120 gives 1.0, and full
        // thickness gives 3.0.
        return (float) mThickness * 3f / MAX_THICKNESS;
    }

    @Override
    public void release() {
        // The field is left null, which the two preview point methods check before drawing.
        if (mPaintBrushBitmap != null && !mPaintBrushBitmap.isRecycled()) {
            mPaintBrushBitmap.recycle();
            mPaintBrushBitmap = null;
        }
    }

    public void setDrawWithDegree(boolean flag) {
        mIsDrawWithDegree = flag;
    }

    public boolean isDrawWithDegree() {
        return mIsDrawWithDegree;
    }

    protected int getBrushDrawableResourceId() {
        return sSubPenResIds[mSelectedPenIdx];
    }

    /**
     * Subclass hook for a ready brush shape; returning null falls back to the custom brush file
     * and then the built-in resource. Whatever is returned is recycled by updatePencilBitmap, so
     * it must be a bitmap nothing else holds.
     */
    protected Bitmap getBrushDrawableBitmap() {
        return null;
    }

    protected void updatePencilBitmap() {
        // The old stamp is recycled before the new one is made; mThickness must be positive for
        // createBitmap.
        if (mPaintBrushBitmap != null && !mPaintBrushBitmap.isRecycled()) {
            mPaintBrushBitmap.recycle();
        }
        mPaintBrushBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mPaintBrushBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF bounds = new RectF(0, 0, mThickness, mThickness);
        paint.setColor(mColor);
        canvas.drawRect(bounds, paint);

        // DST_IN keeps the colored square only where the shape is opaque, scaling the color's
        // alpha by the shape's alpha; drawing the shape into the full bounds stretches it to the
        // stamp size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap brushBitmap = getBrushDrawableBitmap();
        if (brushBitmap == null) {
            brushBitmap = getCustomBrushDrawableFromFile();
            if (brushBitmap == null) {
                // Decoded with sampling sized near mThickness pixels to limit memory before the
                // exact stretch to bounds.
                brushBitmap = ImageUtil.decodeSampledBitmapFromResource(mContext.getResources(),
                        getBrushDrawableResourceId(), mThickness, mThickness);
            }
        }
        canvas.drawBitmap(brushBitmap, null, bounds, paint);
        // The shape bitmap is recycled once its alpha has been applied to the stamp.
        brushBitmap.recycle();
    }

    private void drawPointsPreView(Canvas canvas, float[] points, float scale) {
        if (points == null || mPaintBrushBitmap == null) {
            return;
        }
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        }
        // Points come as x,y pairs; each stamp is scaled and its top-left placed half a scaled
        // width up and left of the point, rounded to whole pixels, e.g. point (100, 60), thickness
        // 40, scale 0.5 gives (90, 50).
        float halfThickness = mThickness * scale / 2;
        for (int i = 0; i < points.length; i += 2) {
            float x = Math.round(points[i] - halfThickness);
            float y = Math.round(points[i + 1] - halfThickness);
            mTmpMatrix.reset();
            mTmpMatrix.postScale(scale, scale);
            mTmpMatrix.postTranslate(x, y);
            canvas.drawBitmap(mPaintBrushBitmap, mTmpMatrix, mDrawPaint);
        }
    }

    private void drawPointsWithDegreePreview(Canvas canvas, ArrayList<PointData> points, float scale) {
        if (points == null || mPaintBrushBitmap == null) {
            return;
        }
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        }
        float halfThickness = mThickness * scale / 2;
        for (PointData pointData : points) {
            float x = pointData.x - halfThickness;
            float y = pointData.y - halfThickness;
            mTmpMatrix.reset();
            mTmpMatrix.postScale(scale, scale);
            mTmpMatrix.postTranslate(x, y);
            // Rotation is applied last, about the point itself (x + halfThickness, y +
            // halfThickness), so the stamp turns around its center.
            mTmpMatrix.postRotate(pointData.angle, x + halfThickness, y + halfThickness);
            canvas.drawBitmap(mPaintBrushBitmap, mTmpMatrix, mDrawPaint);
        }
    }

    /**
     * Stamps into the offscreen bitmap, so offsetX and offsetY (the bounds' left and top) shift
     * canvas coordinates into its local space: point (150, 90), thickness 40, offset (100, 50)
     * puts the top-left at (30, 20).
     */
    private void drawPoints(Canvas canvas, float[] points, float offsetX, float offsetY) {
        if (points != null) {
            for (int i = 0; i < points.length; i += 2) {
                canvas.drawBitmap(mPaintBrushBitmap,
                        points[i] - mThickness / 2f - offsetX, points[i + 1] - mThickness / 2f - offsetY,
                        mDrawPaint);
            }
        }
    }

    private void drawPointsWithDegree(Canvas canvas, ArrayList<PointData> points, float offsetX, float offsetY) {
        if (points != null) {
            for (PointData pointData : points) {
                // save and restore wrap each rotation so angles do not build up from one point to
                // the next.
                canvas.save();
                canvas.rotate(pointData.angle, pointData.x - offsetX, pointData.y - offsetY);
                canvas.drawBitmap(mPaintBrushBitmap,
                        pointData.x - mThickness / 2f - offsetX, pointData.y - mThickness / 2f - offsetY,
                        mDrawPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Renders the stamps once into an offscreen bitmap the size of bounds, then draws that bitmap
     * once per symmetry copy: onto tempCanvas, or out of canvas with DST_OUT in eraser mode.
     */
    private void draw(BitmapCanvas canvas, BitmapCanvas tempCanvas, Rect bounds, ArrayList<PointData> degreeArray, float[] points) {
        if (mIsDrawWithDegree) {
            if (degreeArray == null || degreeArray.isEmpty()) {
                return;
            }
        } else {
            if (points == null || points.length < 2) {
                return;
            }
        }
        // bounds is mBoundsToInvalidate, which this method grows, so its edges are captured first
        // and stay the offsets for every copy.
        final int left = bounds.left;
        final int top = bounds.top;
        final int right = bounds.right;
        final int bottom = bounds.bottom;
        // With no symmetry cursor loopCount stays 0, so the loop runs once with an identity
        // matrix.
        SymmetricalCursor cursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        int lineCount = 0;
        int loopCount = 0;
        boolean rotateMode = false;
        if (cursor != null) {
            lineCount = cursor.getLineCount();
            rotateMode = cursor.isRotateMode();
            // The loop runs loopCount + 1 times. Rotate mode gives 2 * lineCount copies
            // 180/lineCount degrees apart, e.g. 4 lines give 8 copies 45 degrees apart. Mirror
            // mode gives lineCount steps of 360/lineCount degrees, each drawing a copy and its
            // reflection.
            loopCount = rotateMode ? lineCount * 2 : lineCount;
            loopCount -= 1;
        }
        RectF drawBounds = new RectF();
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            // mTmpMatrix is shared with the preview methods, so it is reset here and then gains
            // one rotation step per iteration.
            mTmpMatrix.reset();
        }
        Bitmap drawBitmap = null;
        try {
            drawBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas drawCanvas = null;
            for (int i = 0; ; i++) {
                tempCanvas.save();
                tempCanvas.concat(mTmpMatrix);
                if (isEraserMode()) {
                    canvas.save();
                    canvas.concat(mTmpMatrix);
                }
                // Stamps are drawn only on the first pass and the bitmap is reused for every copy.
                // The xfermode is cleared while stamping so stamps blend normally over each other;
                // DST_OUT would leave the empty bitmap empty.
                if (drawCanvas == null) {
                    drawCanvas = new Canvas(drawBitmap);
                    Xfermode previousMode = mDrawPaint.getXfermode();
                    mDrawPaint.setXfermode(null);
                    if (mIsDrawWithDegree) {
                        drawPointsWithDegree(drawCanvas, degreeArray, left, top);
                    } else {
                        drawPoints(drawCanvas, points, left, top);
                    }
                    mDrawPaint.setXfermode(previousMode);
                }
                int previousAlpha = mDrawPaint.getAlpha();
                // Opacity already sits in the offscreen pixels, so full alpha avoids applying it
                // twice; the previous alpha is restored afterwards.
                mDrawPaint.setAlpha(0xFF);
                if (isEraserMode()) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawBitmap(drawBitmap, left, top, mDrawPaint);
                    mDrawPaint.setXfermode(null);
                } else {
                    tempCanvas.drawBitmap(drawBitmap, left, top, mDrawPaint);
                }
                mDrawPaint.setAlpha(previousAlpha);

                if (cursor != null) {
                    float[] centerPoints = cursor.getCenterPoints();
                    if (rotateMode) {
                        // Advances the matrix one step for the next copy.
                        mTmpMatrix.postRotate(180f / lineCount, centerPoints[0], centerPoints[1]);
                        drawBounds.set(left, top, right, bottom);
                    } else {
                        drawBounds.set(left, top, right, bottom);
                        // The reflection is a horizontal flip about the center followed by a
                        // rotation by twice the cursor angle, giving a mirror across a line
                        // through the center. It nests inside the current rotation through a
                        // second save, and its mapped bounds join drawBounds.
                        RectF reflectBounds = new RectF(drawBounds);
                        Matrix tmp = new Matrix();
                        tmp.postScale(-1f, 1f, centerPoints[0], centerPoints[1]);
                        tmp.postRotate(cursor.getRotateAngle() * 2, centerPoints[0], centerPoints[1]);
                        tempCanvas.save();
                        tempCanvas.concat(tmp);
                        if (isEraserMode()) {
                            canvas.save();
                            canvas.concat(tmp);
                        }
                        tmp.mapRect(reflectBounds);
                        drawBounds.union(reflectBounds);

                        previousAlpha = mDrawPaint.getAlpha();
                        mDrawPaint.setAlpha(0xFF);
                        if (isEraserMode()) {
                            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvas.drawBitmap(drawBitmap, left, top, mDrawPaint);
                            mDrawPaint.setXfermode(null);
                        } else {
                            tempCanvas.drawBitmap(drawBitmap, left, top, mDrawPaint);
                        }
                        mDrawPaint.setAlpha(previousAlpha);

                        tempCanvas.restore();
                        if (isEraserMode()) {
                            canvas.restore();
                        }
                        mTmpMatrix.postRotate(360f / lineCount, centerPoints[0], centerPoints[1]);
                    }
                    // Bounds are mapped through the matrix already advanced for the next copy; the
                    // steps add up to a full turn, so the last mapping returns to the unrotated
                    // area.
                    mTmpMatrix.mapRect(drawBounds);
                }
                tempCanvas.restore();
                if (isEraserMode()) {
                    canvas.restore();
                }
                // Rounding the float bounds and taking their union grows the invalidate area to
                // cover each copy.
                mBoundsToInvalidate.union(Math.round(drawBounds.left), Math.round(drawBounds.top),
                        Math.round(drawBounds.right), Math.round(drawBounds.bottom));

                // continue and break are arranged so computeBounds runs once, after the final
                // copy.
                if (i < loopCount) {
                    continue;
                }
                PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
                break;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (drawBitmap != null) {
                drawBitmap.recycle();
            }
        }
    }
}
