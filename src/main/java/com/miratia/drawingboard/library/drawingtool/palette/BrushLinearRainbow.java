/*
 * Draws strokes whose points step through a fixed 601-entry rainbow color table instead of using
 * the brush color. Touch events turn the path into points, and draw renders them once into a small
 * bitmap sized to the point bounds, then stamps that bitmap onto the temporary canvas, repeating
 * it rotated or mirrored when a symmetry cursor is present. On touch up, or in drawPenTool, the
 * temporary canvas region is composited onto the main canvas at the brush alpha and wrapped in a
 * history item. The rainbow position lives in mCurrentColorIndex and advances per point by a step
 * derived from thickness and the color distance setting.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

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
import java.util.List;

public class BrushLinearRainbow extends AbstractBrush {

    /**
     * Bounds enforced by setColorDistance, which restoreProperties also goes through, so saved
     * values are clamped too.
     */
    public static final int MIN_COLOR_DISTANCE = 1;
    public static final int MAX_COLOR_DISTANCE = 10;

    /**
     * Fractional position in mColoursList, kept across calls so each move event continues the
     * rainbow where the previous segment stopped; it is truncated to an int only when a color is
     * looked up.
     */
    private float mCurrentColorIndex;
    /**
     * Divisor of the per-point step, so larger values make the colors change more slowly along the
     * stroke.
     */
    private int mColorDistance = 3;
    final List<Integer> mColoursList;
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    protected BrushLinearRainbow(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_LINEAR_RAINBOW);
        // The maximum comes from a dimension resource, so it scales with the device; the starting
        // thickness below is half of it.
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y100));
        MIN_THICKNESS = 2;

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mColor);
        setThickness(Math.round(MAX_THICKNESS / 2.0f));
        // Each of the six loops adds 100 colors, so with the leading red the table holds 601
        // entries; integer division makes rising ramps go 0, 2, 5 ... 252 and falling ramps 255
        // ... 2, so each ramp ends one step short of the next ramp's first color.
        int numberColors = 100;
        mColoursList = new ArrayList<>();
        mColoursList.add(Color.RED);
        for (int i = 0; i < numberColors; i++) { // red--> yellow
            mColoursList.add(Color.rgb(255, (255 * i) / numberColors, 0));
        }
        for (int i = numberColors; i > 0; i--) { // yellow--> green
            mColoursList.add(Color.rgb((255 * i) / numberColors, 255, 0));
        }
        for (int i = 0; i < numberColors; i++) { // green --> light blue (cyan)
            mColoursList.add(Color.rgb(0, 255, (255 * i) / numberColors));
        }

        for (int i = numberColors; i > 0; i--) { // light blue (cyan) --> dark blue
            mColoursList.add(Color.rgb(0, (255 * i) / numberColors, 255));
        }

        for (int i = 0; i < numberColors; i++) {// dark blue  --> purple
            mColoursList.add(Color.rgb((255 * i) / numberColors, 0, 255));
        }

        for (int i = numberColors; i > 0; i--) { // purple --> red
            mColoursList.add(Color.rgb(255, 0, (255 * i) / numberColors));
        }
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        mPaletteSharedPref.saveLinearRainbowDistance(mColorDistance);
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();
        // -1 marks that nothing was saved, which keeps the default distance of 3.
        int preferenceValue = mPaletteSharedPref.readLinearRainbowDistance(-1);
        if (preferenceValue != -1) {
            setColorDistance(preferenceValue);
        }
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    public boolean isDrawTempCanvasWithAlpha() {
        return true;
    }

    public boolean isEnableEraser() {
        return false;
    }

    /**
     * Colors always come from mColoursList, so the brush color cannot be changed; mColor is only
     * recorded in the history items.
     */
    public boolean isSupportChangeColor() {
        return false;
    }

    @Override
    public void setAlpha(final int alpha) {
        mAlpha = alpha;
        // the paint itself always draws opaque; mAlpha is applied when layers are composed
        mDrawPaint.setAlpha(255);
    }

    public void release() {

    }

    /**
     * Advances the current rainbow position and returns the index of the color to use.
     */
    protected int getColorIndex(float alphaBeta) {
        // Example: thickness 12 gives unit 3, with distance 3 and alphaBeta 1 the step is 1.0, one
        // table entry per point; thickness 40 with distance 1 gives a step of 5. On reaching 601
        // the index resets to 0 instead of carrying the remainder.
        int colorsCount = mColoursList.size();
        float step = getUnitDistance() / (mColorDistance * alphaBeta);
        mCurrentColorIndex += step;
        if (mCurrentColorIndex >= colorsCount) {
            mCurrentColorIndex = 0;
        }
        return (int) mCurrentColorIndex;
    }

    /**
     * Draws preview to brush preview canvas.
     *
     * @param canvas    Canvas to draw preview to
     * @param alphaBeta divisor for the color step between two preview points
     */
    public void drawPreview(final Canvas canvas, float alphaBeta) {
        float[] pts = PathUtil.generatePointsForPreView(canvas, getDrawMode(), getUnitDistance(), 4 * 2.0f,
                mContext);
        // Needs at least one x/y pair.
        if (pts != null && pts.length / 2 != 0) {
            int saveCount;
            // The layer applies mAlpha once to the whole preview, so overlapping round points
            // don't build up opacity; API 21 added the overload without save flags.
            if (Build.VERSION.SDK_INT >= 21) {
                saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha);
            } else {
                saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha,
                        Canvas.ALL_SAVE_FLAG);
            }
            // draw preview inside new saved Layer
            float tmp = mCurrentColorIndex;
            // The preview always starts at the beginning of the table, and the saved position is
            // put back afterwards so the preview doesn't shift the rainbow of the stroke in
            // progress.
            mCurrentColorIndex = 0;
            for (int i = 0; i < pts.length; i += 2) {
                mDrawPaint.setColor(mColoursList.get(getColorIndex(alphaBeta)));
                canvas.drawPoint(pts[i], pts[i + 1], mDrawPaint);

            }
            mCurrentColorIndex = tmp;

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void drawPreviewPencil(final Canvas canvas) {
        // Uses whatever color the paint last received from the table.
        canvas.drawPoint(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, mDrawPaint);
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, final float x, final float y) {
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, final SavedPathV2 path, final float x, final float y,
                                       final float prevX, final float prevY) {
        // Figure modes draw nothing while moving; the whole shape is drawn at touch up from
        // mCurrentShape.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        // draw sizes its point bitmap from mBoundsToInvalidate, which is handed to
        // getPointsFromPath together with the path.
        final float[] pts = getPointsFromPath(path, mBoundsToInvalidate);
        if (pts != null && pts.length > 1) {
            draw(tempCanvas, mBoundsToInvalidate, pts);
            // Accumulates the whole stroke's area, which touch up crops from the temporary canvas
            // for history.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 mSavedPath, final float x,
                                      final float y, final float prevX, final float prevY) {
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 mSavedPath,
                                       SavedPathV2 mCurrentShape, final float x, final float y, final float prevX, final float prevY, boolean needDrawMode,
                                       boolean isErase) {

        float[] pts;
        // In any mode not listed, path stays null and is passed on as is.
        SavedPathV2 path = null;
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                path = mSavedPath;
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                // The shape is redrawn in full from mCurrentShape, so earlier content on the
                // temporary canvas must go first.
                tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                path = mCurrentShape;
                break;
        }

        pts = getPointsFromPath(path, mBoundsToInvalidate);
        if (pts != null && pts.length > 1) {
            draw(tempCanvas, mBoundsToInvalidate, pts);

            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        // draw temporary canvas into canvas under him
        Bitmap tempBitmap = Bitmap.createBitmap(tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

        // create bitmap to add to history
        JniBitmapHolder holder = new JniBitmapHolder(tempBitmap);

        // Alpha is applied only at this compositing step; the temporary canvas holds opaque
        // colors.
        mDrawPaint.setAlpha(mAlpha);
        if (isErase) {
            // SRC_ATOP keeps the stroke only where the main canvas already has pixels.
            mDrawPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(tempBitmap, null, mBoundsToAddHistory, mDrawPaint);
        // Reset so the next stroke draws opaque with normal blending onto the temporary canvas.
        mDrawPaint.setAlpha(255);
        mDrawPaint.setXfermode(null);
        tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // The holder was created above, before the bitmap is recycled.
        tempBitmap.recycle();
        // The whole composited stroke area must be redrawn, not just the last segment.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        // Passes false for eraser mode where drawPenTool passes isEraserMode().
        return new StackItemBitmapHolder(mContext, holder, mBoundsToAddHistory, mThickness, mColor, mAlpha, false, isErase,
                mBrushType);
    }

    /**
     * Draws items from saved path to a bitmap.
     */
    public StackItem drawPenTool(final BitmapCanvas canvas, BitmapCanvas tempCanvas, PenToolSavedPath path,
                                 boolean isErase) {
        mDistanceOffset = 0;

        // Calculate paints and corresponding bounds to refresh canvas after this path
        // possible draw
        final float[] pts = getPointsFromPath(path, mBoundsToInvalidate);

        // Unlike touch up, only a null array is rejected, and null is returned when there is
        // nothing to draw.
        if (pts != null) {
            draw(tempCanvas, mBoundsToInvalidate, pts);

            mBoundsToAddHistory.union(mBoundsToInvalidate);

            // just get temp bitmap from temp canvas
            Bitmap tempBitmap = Bitmap.createBitmap(tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                    mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

            // draw temporary canvas into canvas under it
            if (isErase) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_ATOP));
            }

            // To use temp canvas with alpha channel set the brush alpha value
            // here and reset later
            int alpha = mDrawPaint.getAlpha();
            // The paint's current alpha is saved and restored afterwards, rather than forced to
            // 255 as in onTouchUpBrush.
            mDrawPaint.setAlpha(mAlpha);

            // draw canvas with alpha channel
            canvas.drawBitmap(tempBitmap, null, mBoundsToAddHistory, mDrawPaint);

            mDrawPaint.setAlpha(alpha);
            mDrawPaint.setXfermode(null);
            // clear the temp canvas
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // create bitmap to add to history
            JniBitmapHolder holder = new JniBitmapHolder(tempBitmap);
            // Recycled only after the history holder has been built from it.
            tempBitmap.recycle();

            return new StackItemBitmapHolder(mContext, holder, mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(),
                    isErase, mBrushType);
        }

        return null;
    }

    protected float getUnitDistance() {
        // Examples: thickness 2 gives 1, 10 gives 2.5, 19 gives 4.75, and 20 or more gives 5, so
        // thicker brushes move further through the table per point up to that cap.
        if (mThickness < 20) {
            if (mThickness < 4) {
                return 1;
            } else {
                return mThickness / 4.0f;
            }
        } else { // mThickness >= 20
            return 5;
        }
    }

    public void setColorDistance(int colorDistance) {
        // Example: 0 becomes 1 and 15 becomes 10.
        if (colorDistance > MAX_COLOR_DISTANCE) {
            colorDistance = MAX_COLOR_DISTANCE;
        }
        if (colorDistance < MIN_COLOR_DISTANCE) {
            colorDistance = MIN_COLOR_DISTANCE;
        }
        mColorDistance = colorDistance;
    }

    public int getColorDistance() {
        return mColorDistance;
    }

    /**
     * Draws points on given canvas, each with the next rainbow color
     */
    private void drawPoints(Canvas canvas, float[] pts, float dx, float dy) {
        if (pts != null && pts.length > 1) {
            for (int i = 0; i < pts.length; i += 2) {
                    // alphaBeta is 1 here, so live strokes step by getUnitDistance() /
                    // mColorDistance per point.
                    mDrawPaint.setColor(mColoursList.get(getColorIndex(1.0f)));
                canvas.drawPoint(pts[i] - dx, pts[i + 1] - dy, mDrawPaint); // relocate x/y to the small temp
            }
        }
    }

    /**
     * Draws points
     *
     * @param canvas Canvas to draw on
     * @param bounds canvas bounds, used to invalidate all touched parts
     * @param pts    points to draw
     */
    private void draw(BitmapCanvas canvas, Rect bounds, float[] pts) {
        // A zero-sized bitmap can't be created, so empty bounds draw nothing.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // draw points to a small drawing tool Bitmap instead of Canvas directly
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;
        Bitmap pointBitmap = null;
        Canvas pointCanvas = null;
        // Take care about symmetrical drawing cursor
        SymmetricalCursor cursor = (SymmetricalCursor) CursorManager.getInstance()
                .getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        // Without a symmetry cursor loops stays 0 and the do-while runs once.
        int lineCount = 0;
        int loops = 0;
        boolean isRotateMode = false;
        if (cursor != null) {
            lineCount = cursor.getLineCount();
            isRotateMode = cursor.isRotateMode(); // otherwise used mirror mode
            // Example: 3 lines in rotate mode give loops 5, six passes 60 degrees apart (180 / 3);
            // in mirror mode loops 2, three passes 120 degrees apart, each also drawing a mirrored
            // copy.
            loops = lineCount * (isRotateMode ? 2 : 1) - 1;
        }

        RectF rectMapped = new RectF();

        // Reused across calls and reset so each segment starts unrotated.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }
        try {
            // bitmap only as large as the bounds of the points
            pointBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            int prevAlpha = mDrawPaint.getAlpha();

            int roundIndex = 0;
            do {
                canvas.save();
                canvas.concat(mTmpMatrix);
                // Points are drawn only once, so every symmetric copy shares the same colors and
                // the rainbow advances only once per segment.
                if (pointCanvas == null) { // draw all points to a point bitmap in first round loop
                    pointCanvas = new Canvas(pointBitmap);
                    drawPoints(pointCanvas, pts, left, top);
                }

                // Stamped opaque; the brush alpha is applied later when the temporary canvas is
                // composited.
                mDrawPaint.setAlpha(255); // without alpha channel
                canvas.drawBitmap(pointBitmap, left, top, mDrawPaint);
                mDrawPaint.setAlpha(prevAlpha);

                if (cursor != null) {
                    float[] pt = cursor.getCenterPoints();
                    if (!isRotateMode) {
                        rectMapped.set(left, top, right, bottom);
                        // copy of the bounds to be mapped by the mirror matrix
                        RectF rectNotMapped = new RectF(rectMapped);

                        // mirroring
                        Matrix mirror = new Matrix();
                        // Flipping x about the center and then rotating by twice the cursor angle
                        // reflects across the line through the center at that angle.
                        mirror.postScale(-1, 1, pt[0], pt[1]);
                        mirror.postRotate(cursor.getRotateAngle() * 2, pt[0], pt[1]);

                        canvas.save();
                        canvas.concat(mirror);
                        mirror.mapRect(rectNotMapped);
                        rectMapped.union(rectNotMapped);

                        // draw the mirrored copy of the point bitmap
                        mDrawPaint.setAlpha(255); // without alpha channel
                        canvas.drawBitmap(pointBitmap, left, top, mDrawPaint);
                        mDrawPaint.setAlpha(prevAlpha);
                        canvas.restore();
                        // Advances the shared matrix for the next pass.
                        mTmpMatrix.postRotate(360f / lineCount, pt[0], pt[1]);
                    } else {
                        mTmpMatrix.postRotate(180f / lineCount, pt[0], pt[1]);
                        rectMapped.set(left, top, right, bottom);
                    }
                    // mTmpMatrix has already been rotated for the next pass, so this is the area
                    // that pass will draw; the first pass's area is already in bounds. Without a
                    // cursor rectMapped stays empty and the union below adds nothing.
                    mTmpMatrix.mapRect(rectMapped);
                }
                canvas.restore();
                // Add new area need to be invalidated
                mBoundsToInvalidate.union((int) rectMapped.left, (int) rectMapped.top, (int) rectMapped.right,
                        (int) rectMapped.bottom);
            } while (roundIndex++ < loops);

            // limit invalidated rectangle to actual drawing area
            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());

        } catch (OutOfMemoryError oomErr) {
            // On out of memory the segment is not drawn and the user is notified; finally still
            // recycles the point bitmap.
            oomErr.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            if (pointBitmap != null) {
                pointBitmap.recycle();
            }
        }
    }
}
