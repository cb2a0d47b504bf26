/*
 * An airbrush tool that pre-renders one square stamp bitmap of scattered dots (spray sub-pen) or
 * multicoloured sparkles (twinkle sub-pen) and stamps it, randomly rotated, at each point of a
 * stroke. Changing thickness, colour, sub-pen or point size rebuilds the stamp through
 * updatePencilBitmap. While the finger moves, stamps go into the buffer canvas and the touched
 * region grows in mBoundsToAddHistory. On touch-up or a pen-tool path, that region is cropped from
 * the buffer, composited onto the target, the buffer is cleared, and the crop becomes an undo
 * StackItemBitmapHolder. The draw helper renders the dots once and repeats them for each copy the
 * symmetry cursor asks for.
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
import com.miratia.drawingboard.library.drawingtool.utils.ColorConverter;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.Random;

public class BrushAirV2 extends AbstractBrush {

    /**
     * Index 0 selects the spray stamp and any other index the twinkle stamp, matching the branch
     * in updatePencilBitmap.
     */
    private static final int[] sSubPenResIds = {R.drawable.ic_spray, R.drawable.ic_twinkle};

    /**
     * Stroke width of each dot inside the stamp; setPointSizeLevel maps level n to n / 10 + 0.2,
     * so level 8 gives 1.0.
     */
    private float mPointSize = 1f;
    private static final float MAX_POINT_SIZE = 5.f;
    private static final float MIN_POINT_SIZE = 0.2f;

    /**
     * Thickness range in pixels from dimension resources; the minimum is kept at least 1 because
     * the stamp bitmap is mThickness pixels square and a zero size cannot be created.
     */
    private final int MIN_THICKNESS;
    private final int MAX_THICKNESS;

    /**
     * Stamp of side mThickness, rebuilt on every property change and recycled by release; null or
     * recycled means nothing can be drawn.
     */
    private Bitmap mPencilBitmap;
    /**
     * Shared source for both the dot scatter inside the stamp and the rotation of each placed
     * stamp.
     */
    private final Random mRandom = new Random();
    /**
     * Reused for every stamp placement in drawPreview and draw, so it is reset before each use.
     */
    private final Matrix mMatrix = new Matrix();
    private int mSelectedPenIdx = 0;

    protected BrushAirV2(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_AIR_BRUSH_V2);

        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y500));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y50)), 1);

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mColor);

        // Calls the overridden setThickness, so the first stamp already exists when the
        // constructor returns.
        int defaultThickness = Math.round(MAX_THICKNESS / 2f);
        setThickness(defaultThickness);
    }

    @Override
    public void saveProperties() {
        super.saveProperties();

        // Only the point-size level is stored here; the remaining properties are handled by the
        // superclass.
        mPaletteSharedPref.saveAirBrushPointSizeLevel(getPointSizeLevel());
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();

        // -1 marks that no level was ever saved, in which case the default point size of 1.0
        // stays.
        int value = mPaletteSharedPref.readAirBrushPointSizeLevel(-1);
        if (value != -1) {
            setPointSizeLevel(value);
        }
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
    public boolean isNeedToHardwareAccelerated() {
        return true;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    @Override
    public void setSelectSubPenIndex(int index) {
        // Out-of-range indices are clamped to the first or last sub-pen rather than rejected, and
        // the stamp is rebuilt for the new style.
        if (index < 0) {
            index = 0;
        } else if (index >= sSubPenResIds.length) {
            index = sSubPenResIds.length - 1;
        }

        mSelectedPenIdx = index;
        updatePencilBitmap();
    }

    @Override
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public boolean isSupportShapeMode() {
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
    public void setThickness(int thickness) {
        super.setThickness(thickness);

        updatePencilBitmap();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);

        updatePencilBitmap();
    }

    @Override
    public void drawPreview(Canvas canvas, float scaleX) {
        // Nothing to preview once the stamp has been released.
        if (mPencilBitmap == null || mPencilBitmap.isRecycled()) {
            return;
        }

        final float unitDist = getUnitDistance();

        // Preview points are spaced by the unit distance scaled to the preview; a null result
        // means there is nothing to show.
        float[] points = PathUtil.generatePointsForPreView(canvas, getDrawMode()
                , unitDist * scaleX, 8.f, mContext);
        if (points == null) {
            return;
        }

        // The stamp is scaled by scaleX, so offset is half its scaled side and centres it on each
        // point.
        final float thickness = mThickness * scaleX;
        final float offset = thickness / 2f;

        for (int i = 0; i < points.length; i += 2) {

            final float left = points[i] - offset;
            final float top = points[i + 1] - offset;

            // Order matters: scale the stamp, move its top-left so its centre lands on the point,
            // then rotate by a random angle about that centre.
            mMatrix.reset();
            mMatrix.postScale(scaleX, scaleX);
            mMatrix.postTranslate(left, top);
            mMatrix.postRotate(mRandom.nextInt(360), left + offset, top + offset);

            canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
        }
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas targetCanvas, BitmapCanvas bufferCanvas, float x, float y) {
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas targetCanvas, BitmapCanvas bufferCanvas, SavedPathV2 savedPathV2, float x, float y, float minX, float minY) {
        // Only normal draw mode paints during a move; other modes report the move as unhandled.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        // Fewer than one coordinate pair means no new stamps yet, but the move is still treated as
        // handled.
        final float[] points = getPointsFromPath(savedPathV2, mBoundsToInvalidate);
        if (points == null || points.length <= 1) {
            return true;
        }

        draw(bufferCanvas, mBoundsToInvalidate, points);
        // The per-move region is merged into the stroke-wide region that touch-up crops for
        // history.
        mBoundsToAddHistory.union(mBoundsToInvalidate);

        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas targetCanvas, BitmapCanvas bufferCanvas, SavedPathV2 savedPathV2, float x, float y, float minX, float minY) {

    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas targetCanvas, BitmapCanvas bufferCanvas, SavedPathV2 savedPathV2, SavedPathV2 subDrawingPathVector, float fromX, float fromY, float toX, float toY, boolean snappingMode, boolean eraserModeForStackItem) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }

        final float[] points;
        // A tap with no movement still places one stamp at the touch point.
        if (fromX == toX && fromY == toY) {
            // single point
            points = new float[]{toX, toY};
        } else {
            points = getPointsFromPath(savedPathV2, mBoundsToInvalidate);
        }

        draw(bufferCanvas, mBoundsToInvalidate, points);
        mBoundsToAddHistory.union(mBoundsToInvalidate);

        // Crops the whole stroke region from the buffer; this crop is what the undo stack item
        // holds.
        final Bitmap bitmap = Bitmap.createBitmap(bufferCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        final JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);

        if (eraserModeForStackItem) {
            // SRC_ATOP lets the stroke show only where the target already has pixels.
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }

        // Dots already carry the paint alpha from stamping, so the crop is composited at 255 to
        // avoid applying alpha twice; alpha and xfermode are restored afterwards.
        int alpha = mDrawPaint.getAlpha();
        mDrawPaint.setAlpha(255);

        targetCanvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);

        mDrawPaint.setXfermode(null);
        mDrawPaint.setAlpha(alpha);

        // Clears the buffer so the next stroke starts empty.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmap.recycle();

        // Invalidates the full stroke region so the composited result is redrawn.
        mBoundsToInvalidate.set(mBoundsToAddHistory);

        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), eraserModeForStackItem, mBrushType);
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas targetCanvas, BitmapCanvas bufferCanvas, PenToolSavedPath savedPath, boolean snappingMode) {
        // Resets the inherited distance offset before sampling the pen-tool path.
        mDistanceOffset = 0;

        final float[] points = getPointsFromPath(savedPath, mBoundsToInvalidate);
        if (points == null) {
            return null;
        }

        draw(bufferCanvas, mBoundsToInvalidate, points);

        // Unlike touch-up, only the bounds of this single draw are cropped, and they become the
        // history bounds.
        final Bitmap bitmap = Bitmap.createBitmap(bufferCanvas.getBitmap(), mBoundsToInvalidate.left, mBoundsToInvalidate.top, mBoundsToInvalidate.width(), mBoundsToInvalidate.height());
        final JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);

        // Here snappingMode, not an eraser flag, selects the SRC_ATOP composite.
        if (snappingMode) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }

        int alpha = mDrawPaint.getAlpha();
        mDrawPaint.setAlpha(255);

        targetCanvas.drawBitmap(bitmap, null, mBoundsToInvalidate, mDrawPaint);

        mDrawPaint.setXfermode(null);
        mDrawPaint.setAlpha(alpha);

        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mBoundsToAddHistory.set(mBoundsToInvalidate);

        bitmap.recycle();
        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), snappingMode, mBrushType);
    }

    @Override
    protected float getUnitDistance() {
        // One tenth of the thickness, for example 10 px at thickness 100; drawPreview uses it to
        // space the preview stamps.
        return mThickness / 10f;
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }

    @Override
    public void release() {
        // After release, draw and drawPreview skip drawing until a setter rebuilds the stamp.
        if (mPencilBitmap != null && !mPencilBitmap.isRecycled()) {
            mPencilBitmap.recycle();
            mPencilBitmap = null;
        }
    }

    /**
     * Level n gives a dot width of n / 10 + 0.2; the cast back in getPointSizeLevel truncates.
     */
    public void setPointSizeLevel(int level) {
        mPointSize = level / 10f + MIN_POINT_SIZE;
        updatePencilBitmap();
    }

    public int getPointSizeLevel() {
        int level = (int) ((mPointSize - MIN_POINT_SIZE) * 10f);
        return level;
    }

    public int getMaxPointSizeLevel() {
        // Level 48 gives 48 / 10 + 0.2 = 5.0, which equals MAX_POINT_SIZE.
        return 48;
    }

    @Override
    public int getSubPenText() {
        return R.string.sub_type;
    }

    /**
     * Regenerates the stamp from mThickness, mColor, mPointSize and the sub-pen index, using
     * mDrawPaint temporarily and restoring its colour and alpha at the end.
     */
    private void updatePencilBitmap() {
        if (mPencilBitmap != null && !mPencilBitmap.isRecycled()) {
            mPencilBitmap.recycle();
        }

        mPencilBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mPencilBitmap);

        // Dots scatter around the centre at radius maxDist times sqrt(|gaussian|), so most fall
        // within a third of the side and the rest are clipped by the bitmap edge. Dot count grows
        // with thickness squared; with MAX_THICKNESS 500 and thickness 250, spray gets 62500 * 20
        // / 500 = 2500 dots.
        float offset = mThickness / 2f;
        float maxDist = mThickness / 3.f;
        double maxSize = Math.pow(mThickness, 2) * 20 / (double) MAX_THICKNESS;

        // The stamp is drawn opaque and with no transfer mode; the user's alpha is restored
        // afterwards and applied when stamps are placed.
        mDrawPaint.setAlpha(255);
        mDrawPaint.setXfermode(null);

        if (mSelectedPenIdx == 0) {
            float[] points = new float[(int) maxSize * 2];

            for (int i = 0; i < points.length / 2; i++) {
                double r = maxDist * Math.sqrt(Math.abs(mRandom.nextGaussian()));
                // Uniform angle over a full turn, so the scatter is circular.
                double theta = Math.PI * (mRandom.nextFloat() * 2);

                final float x = (float) (r * Math.cos(theta));
                final float y = (float) (r * Math.sin(theta));

                points[i * 2] = x + offset;
                points[i * 2 + 1] = y + offset;
            }

            mDrawPaint.setStrokeWidth(mPointSize);
            canvas.drawPoints(points, mDrawPaint);

        } else {
            // Seven colours: the base, two saturation/value shifts each way, a hue shift of 15 and
            // white.
            int[] colors = new int[7];

            final int colorB1 = mColor;
            final int colorB2 = ColorConverter.changeColorSaturationAndValue(
                    mColor, 0.3f);
            final int colorB3 = ColorConverter.changeColorSaturationAndValue(
                    mColor, 0.5f);
            final int colorC1 = ColorConverter.changeColorSaturationAndValue(
                    mColor, -0.3f);
            final int colorC2 = ColorConverter.changeColorSaturationAndValue(
                    mColor, -0.5f);
            final int colorY1 = ColorConverter.changeColorHue(mColor, 15);
            final int colorY2 = 0xFFFFFFFF;

            colors[0] = colorB1;
            colors[1] = colorB2;
            colors[2] = colorB3;
            colors[3] = colorC1;
            colors[4] = colorC2;
            colors[5] = colorY1;
            colors[6] = colorY2;

            // Twinkle uses fewer, larger dots than spray: a factor of 15 instead of 20, and widths
            // 5 px wider.
            maxSize = Math.pow(mThickness, 2) * 15 / (double) MAX_THICKNESS;

            float[] points = new float[(int) maxSize * 2];

            for (int i = 0; i < points.length / 2; i++) {
                double r = maxDist * Math.sqrt(Math.abs(mRandom.nextGaussian()));
                double theta = Math.PI * (mRandom.nextFloat() * 2);

                final float x = (float) (r * Math.cos(theta));
                final float y = (float) (r * Math.sin(theta));

                points[i * 2] = x + offset;
                points[i * 2 + 1] = y + offset;
            }

            mDrawPaint.setStrokeWidth(mPointSize + 5);
            int offsetP = 0;
            int t = 0;
            // Consecutive slices of the coordinate array get one colour each: 41%, 25%, three of
            // 10% and 2%, and white takes whatever remains. For 2000 coordinates the slices are
            // 820, 500, 200, 200, 200 and 40, and white gets the last 40.
            for (int i = 0; i < colors.length; i++) {
                int color = colors[i];
                mDrawPaint.setColor(color);
                // offsetP moves past the previous slice before this colour's slice length is
                // computed.
                offsetP += t;

                switch (i) {
                    case 0:
                        t = (int) (points.length * 0.41f);
                        break;

                    case 1:
                        t = (int) (points.length * 0.25f);
                        break;

                    case 2:
                    case 3:
                    case 4:
                        t = (int) (points.length * 0.1f);
                        break;

                    case 5:
                        t = (int) (points.length * 0.02f);
                        break;

                    default:
                        t = points.length - offsetP;
                        break;
                }

                float[] cache = new float[t];
                System.arraycopy(points, offsetP, cache, 0, t);
                canvas.drawPoints(cache, mDrawPaint);
            }
        }

        // Restores the user's colour after the twinkle colours overwrote it.
        mDrawPaint.setColor(mColor);

        mDrawPaint.setAlpha(mAlpha);
    }

    private void draw(BitmapCanvas canvas, Rect bounds, float[] points) {
        // Nothing is drawn without a stamp or when the region is empty.
        if (mPencilBitmap == null
                || bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        final int subCanvasLeft = bounds.left;
        final int subCanvasTop = bounds.top;
        final int subCanvasRight = bounds.right;
        final int subCanvasBottom = bounds.bottom;

        // With a symmetry cursor, the loop runs lineCount times, or twice that in rotate mode;
        // without one, end stays 0 and the loop runs once.
        final SymmetricalCursor cursor = (SymmetricalCursor) CursorManager
                .getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);

        int lineCount = 0;
        boolean rotateMode = false;
        int end = 0;

        if (cursor != null) {
            lineCount = cursor.getLineCount();
            rotateMode = cursor.isRotateMode();

            final int loop;
            if (rotateMode) {
                loop = 2;
            } else {
                loop = 1;
            }

            end = loop * lineCount - 1;
        }

        final RectF rectF = new RectF();

        // Accumulates the symmetry transform from one copy to the next and starts from identity on
        // each call.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap dotBitmap = null;

        // Centre of the stamp, used as the pivot of each random rotation.
        final float p1 = mPencilBitmap.getWidth() / 2f;
        final float p2 = mPencilBitmap.getHeight() / 2f;
        final float offset = mThickness / 2f;

        try {
            // Dots are stamped into a bitmap the size of the region, so coordinates are shifted by
            // the region's top-left corner.
            dotBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                    Bitmap.Config.ARGB_8888);
            int originAlpha = mDrawPaint.getAlpha();

            // the dots are rendered once and reused for every symmetric copy
            Canvas c = null;

            for (int i = 0; ; i++) {
                canvas.save();
                canvas.concat(mTmpMatrix);

                // Only the first pass renders stamps; later passes reuse the same dotBitmap, so
                // every copy has identical rotations.
                if (c == null) {
                    c = new Canvas(dotBitmap);

                    for (int j = 0; j < points.length; j += 2) {

                        mMatrix.reset();

                        // Guards the shared mMatrix and mRandom against concurrent use on this
                        // brush.
                        synchronized (BrushAirV2.this) {
                            mMatrix.postRotate(
                                    mRandom.nextInt(360), p1, p2
                            );

                            mMatrix.postTranslate(points[j] - offset - subCanvasLeft,
                                    points[j + 1] - offset
                                            - subCanvasTop);

                            c.drawBitmap(mPencilBitmap,
                                    mMatrix, mDrawPaint);
                        }
                    }
                }

                // Dots already carry the paint alpha, so the bitmap is composited at full alpha
                // and the original alpha is put back.
                mDrawPaint.setAlpha(255);
                canvas.drawBitmap(dotBitmap, subCanvasLeft, subCanvasTop, mDrawPaint);
                mDrawPaint.setAlpha(originAlpha);

                if (cursor != null) {
                    final float[] centerPoints = cursor.getCenterPoints();
                    if (rotateMode) {
                        // Each pass turns another 180 / lineCount degrees; with lineCount 4 that
                        // is 45 degrees across 8 passes, a full turn.
                        mTmpMatrix.postRotate(180f / lineCount, centerPoints[0], centerPoints[1]);
                        rectF.set(subCanvasLeft, subCanvasTop, subCanvasRight, subCanvasBottom);
                    } else {
                        rectF.set(subCanvasLeft, subCanvasTop, subCanvasRight, subCanvasBottom);

                        // Mirror mode draws each copy twice: as placed, and reflected across the
                        // axis through the centre at the cursor angle (a horizontal flip followed
                        // by a rotation of twice that angle). It then advances 360 / lineCount.
                        final RectF rectF2 = new RectF(rectF);
                        final Matrix mirror = new Matrix();
                        mirror.postScale(-1f, 1f, centerPoints[0], centerPoints[1]);
                        mirror.postRotate(2f * cursor.getRotateAngle(), centerPoints[0], centerPoints[1]);

                        canvas.save();
                        canvas.concat(mirror);

                        mirror.mapRect(rectF2);
                        rectF.union(rectF2);

                        mDrawPaint.setAlpha(255);
                        canvas.drawBitmap(dotBitmap, subCanvasLeft, subCanvasTop, mDrawPaint);
                        mDrawPaint.setAlpha(originAlpha);

                        canvas.restore();
                        mTmpMatrix.postRotate(360f / lineCount, centerPoints[0], centerPoints[1]);
                    }

                    // Maps the region through the accumulated transform so the invalidated bounds
                    // cover the transformed copy.
                    mTmpMatrix.mapRect(rectF);
                }

                canvas.restore();

                mBoundsToInvalidate.union((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

                if (i >= end) {
                    break;
                }
            }

            // Clamps the merged bounds to the canvas size.
            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext,
                    R.string.out_of_memory_cant_draw);
        } finally {
            if (dotBitmap != null) {
                dotBitmap.recycle();
            }
        }
    }

}
