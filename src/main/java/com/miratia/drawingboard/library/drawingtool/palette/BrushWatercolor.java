/*
 * Paints watercolor-style strokes by stamping a jittered, randomly rotated blob at each sampled
 * point, with three sub-pens: a vector blob drawn with XOR, a bitmap of six blobs drawn with
 * SCREEN, and a soft-edged version of that bitmap drawn with no transfer mode. updateBrush
 * rebuilds the blob whenever the thickness or sub-pen changes, and also on a color change for the
 * bitmap sub-pens. While the finger moves, draw() stamps the points into a scratch bitmap at
 * MAX_ALPHA and copies it onto the temp canvas once per symmetry pass. Touch up and the pen tool
 * then crop the stroke from the temp canvas, composite it onto the working canvas at the user
 * alpha, clear the temp canvas and return the crop as an undo item.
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

import java.util.Random;

/**
 * 水彩 笔刷
 */
public class BrushWatercolor extends AbstractBrush {
    /**
     * Positions 0, 1 and 2 of this array are the sub-pen indexes the rest of the class switches
     * on: 0 is the vector blob, 1 the hard-edged blob bitmap, 2 the soft-edged blob bitmap.
     */
    private static final int[] sSubPenResIds = new int[]{
            R.drawable.selector_drawable_btn_watercolor_type1,
            R.drawable.selector_drawable_btn_watercolor_type2,
            R.drawable.selector_drawable_btn_watercolor_type3
    };
    /**
     * Paint alpha for every single stamp. The user's alpha in mAlpha is applied only when the
     * finished stroke is composited, so overlapping stamps build up at this fixed strength
     * whatever opacity is chosen.
     */
    private static final int MAX_ALPHA = 158;

    /**
     * Vector stamp for sub-pen 0. It fits a mThickness by mThickness box and gets new random
     * jitter on each rebuild.
     */
    private Path mBrushPath;
    /**
     * mThickness-square stamp for sub-pens 1 and 2. It has mColor baked in, so it goes stale when
     * the color changes.
     */
    private Bitmap mBrushBitmap;
    /**
     * Transfer mode of the current sub-pen, kept so the paint can be put back after compositing
     * switches it to SRC_ATOP or none.
     */
    private PorterDuff.Mode mXfermode;
    private final Random mRandom = new Random();
    private int mSelectedPenIdx = 0;
    /**
     * Shared by previews and bitmap stamping, and reset before each stamp.
     */
    private final Matrix mMatrix = new Matrix();

    /**
     * Size limits in pixels come from dimension resources. MIN_THICKNESS is forced to at least 1,
     * which also keeps getBrushPath's divisor MIN_THICKNESS * 10 nonzero.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    /**
     * Order matters here. setColor runs while the sub-pen index is still 0, so it rebuilds
     * nothing, and the final setThickness builds the sub-pen 0 path at half of MAX_THICKNESS.
     */
    protected BrushWatercolor(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_WATERCOLOR);

        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y300));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y20)), 1);

        mDrawPaint.setStyle(Paint.Style.FILL);
        setColor(-9404272);
        mDrawPaint.setAlpha(MAX_ALPHA);
        setThickness(Math.round(MAX_THICKNESS / 2.0F));
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int getSubPenText() {
        return R.string.sub_type;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    /**
     * Clamps out-of-range indexes instead of rejecting them, so -3 becomes 0 and 5 becomes 2. It
     * then rebuilds the stamp and transfer mode for that sub-pen.
     */
    @Override
    public void setSelectSubPenIndex(int idx) {
        if (idx < 0) {
            idx = 0;
        } else if (idx >= sSubPenResIds.length) {
            idx = sSubPenResIds.length - 1;
        }

        mSelectedPenIdx = idx;
        updateBrush();
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }

    @Override
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public boolean isDrawTempCanvasWithAlpha() {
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
    public boolean isNeedToHardwareAccelerated() {
        return true;
    }

    /**
     * Only records the user alpha. The paint stays at MAX_ALPHA because mAlpha is applied when the
     * stroke layer is composited in onTouchUpBrush, drawPenTool and drawPreview.
     */
    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mDrawPaint.setAlpha(MAX_ALPHA);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    /**
     * Any zero channel is raised to 10 and alpha is kept, so opaque black becomes ARGB (255, 10,
     * 10, 10). The paint alpha is then forced back to MAX_ALPHA, so the color's own alpha does not
     * affect the vector stamp.
     */
    @Override
    public void setColor(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        if (r == 0) {
            r = 10;
        }

        int g = Color.green(color);
        if (g == 0) {
            g = 10;
        }

        int b = Color.blue(color);
        if (b == 0) {
            b = 10;
        }
        mColor = Color.argb(a, r, g, b);

        mDrawPaint.setColor(mColor);
        mDrawPaint.setAlpha(MAX_ALPHA);
        // Sub-pens 1 and 2 draw a pre-rendered bitmap that already contains mColor, so that bitmap
        // must be regenerated. Sub-pen 0 paints its path with the paint and needs no rebuild.
        if (mSelectedPenIdx == 1 || mSelectedPenIdx == 2) {
            updateBrush();
        }
    }

    /**
     * Both the path and the bitmap are sized to mThickness, so every thickness change rebuilds the
     * stamp.
     */
    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);

        updateBrush();
    }

    /**
     * Stamps inside a layer that carries mAlpha. The preview therefore shows the user opacity
     * while each stamp still uses MAX_ALPHA, the same split a real stroke gets.
     */
    @Override
    public void drawPreview(Canvas canvas, float density) {
        int canvasSavedCount;
        // The saveLayerAlpha overload without save flags exists only from API 21, so older
        // releases use the flag form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvasSavedCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha);
        } else {
            canvasSavedCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha,
                    Canvas.ALL_SAVE_FLAG);
        }

        mDrawPaint.setAlpha(MAX_ALPHA);

        // Example: thickness 80 on sub-pen 0 at density 2 spaces preview stamps 8 * 2 = 16 pixels
        // apart.
        float intervalDistance = getUnitDistance() * density;
        float[] points = PathUtil.generatePointsForPreView(canvas, getDrawMode(), intervalDistance,
                8.0F, mContext);

        drawWaterColorPreView(canvas, points, density);

        canvas.restoreToCount(canvasSavedCount);
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas workingCanvas, BitmapCanvas tempCanvas, float x, float y) {
        return false;
    }

    /**
     * Returns false for any draw mode other than normal. Otherwise it stamps the points
     * getPointsFromPath yields into the temp canvas and grows the history bounds so touch up can
     * crop the whole stroke. It returns true even when no point pair comes back.
     */
    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas workingCanvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathV2,
                                       float lastX, float lastY, float x, float y) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        // draw() takes its scratch size and offsets from mBoundsToInvalidate, the same rectangle
        // handed to getPointsFromPath here.
        float[] points = getPointsFromPath(savedPathV2, mBoundsToInvalidate);
        if (points != null && points.length >= 2) {
            draw(tempCanvas, mBoundsToInvalidate, points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    /**
     * Finishes a stroke in this order: stamp the last points, crop the history bounds from the
     * temp canvas, composite the crop onto the working canvas at the user alpha, restore the
     * stamping paint, clear the temp canvas, and return the crop as an undo item.
     */
    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas workingCanvas, BitmapCanvas tempCanvas,
                                       SavedPathV2 savingPath, SavedPathV2 drawnPath, float downX, float downY, float x, float y,
                                       boolean isClearWorkingCanvas, boolean isSrcATOP) {
        float[] points;
        // 如果下笔和收笔的距离支持画一个点的话
        if (Math.sqrt(Math.pow(downX - x, 2) + Math.pow(downY - y, 2)) < getUnitDistance()) {
            switch (mSelectedPenIdx) {
                case 0: {
                    points = new float[]{x, y};
                    break;
                }
                case 1:
                case 2: {
                    // Six copies of the tap point give six stamps in the same place, each with its
                    // own random rotation, so the blob bitmap is laid down six times at different
                    // angles.
                    points = new float[]{x, y, x, y, x, y, x, y, x, y, x, y};
                    break;
                }

                default:
                    return null;
            }
        } else {
            points = getPointsFromPath(savingPath, mBoundsToInvalidate);
        }
        draw(tempCanvas, mBoundsToInvalidate, points);

        mBoundsToAddHistory.union(mBoundsToInvalidate);
        // createBitmap throws if this rectangle reaches outside the temp bitmap, so the history
        // bounds must lie inside it.
        Bitmap bitmap = Bitmap.createBitmap(tempCanvas.getBitmap(),
                mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

        JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);
        // Composites at the user's alpha. SRC_ATOP limits the result to pixels the working canvas
        // already has.
        mDrawPaint.setAlpha(mAlpha);
        if (isSrcATOP) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        } else {
            mDrawPaint.setXfermode(null);
        }

        workingCanvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        // Returns the paint to stamping state, MAX_ALPHA plus the sub-pen's own mode, before the
        // next stroke.
        mDrawPaint.setAlpha(MAX_ALPHA);
        mDrawPaint.setXfermode(mXfermode == null ? null : new PorterDuffXfermode(mXfermode));
        // Clearing the temp canvas keeps this stroke's stamps out of the next stroke's crop.
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        bitmap.recycle();

        // Invalidates the whole stroke region, not just the last segment, so the view redraws the
        // composited result.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory,
                mThickness, mColor, mAlpha, isEraserMode(), isSrcATOP, mBrushType);
    }

    /**
     * Draws a complete pen-tool path in one pass, using the same stamp, crop, composite and clear
     * sequence as touch up. Returns null when the path yields no point pair.
     */
    @Override
    public StackItem drawPenTool(BitmapCanvas workingCanvas, BitmapCanvas tempCanvas,
                                 PenToolSavedPath savedPath, boolean isSrcATOP) {
        mDistanceOffset = 0.0F;

        float[] points = getPointsFromPath(savedPath, mBoundsToInvalidate);
        if (points == null || points.length < 2) {
            return null;
        }

        mDrawPaint.setAlpha(MAX_ALPHA);
        draw(tempCanvas, mBoundsToInvalidate, points);

        // Set rather than united, because the single draw call above stamps the whole path and its
        // bounds alone cover the stroke.
        mBoundsToAddHistory.set(mBoundsToInvalidate);
        Bitmap bitmap = Bitmap.createBitmap(tempCanvas.getBitmap(),
                mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

        JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);
        mDrawPaint.setAlpha(mAlpha);
        if (isSrcATOP) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        } else {
            mDrawPaint.setXfermode(null);
        }
        workingCanvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        mDrawPaint.setAlpha(MAX_ALPHA);
        mDrawPaint.setXfermode(mXfermode != null ? new PorterDuffXfermode(mXfermode) : null);
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        bitmap.recycle();

        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory,
                mThickness, mColor, mAlpha, isEraserMode(), isSrcATOP, mBrushType);

    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas workingCanvas, BitmapCanvas tempCanvas,
                                      SavedPathV2 savedPathV2, float lastX, float lastY, float x, float y) {

    }

    /**
     * Stamp spacing scales with thickness. A thickness of 80 gives 8 pixels for sub-pen 0 and 10
     * for sub-pens 1 and 2, and the default branch matches sub-pen 0.
     */
    @Override
    protected float getUnitDistance() {
        switch (mSelectedPenIdx) {
            case 0: {
                return mThickness / 10.0F;
            }
            case 1:
            case 2: {
                return mThickness / 8.0F;
            }

            default:
                return mThickness / 10.0F;
        }
    }

    /**
     * Frees the stamp bitmap and nulls it, so a second call does nothing. A later updateBrush for
     * sub-pen 1 or 2 creates a new one.
     */
    @Override
    public void release() {
        if (mBrushBitmap != null && !mBrushBitmap.isRecycled()) {
            mBrushBitmap.recycle();
            mBrushBitmap = null;
        }
    }

    /**
     * Rebuilds the stamp for the current sub-pen and stores its transfer mode both in the paint
     * and in mXfermode. An index outside 0 to 2 changes nothing.
     */
    private void updateBrush() {
        switch (mSelectedPenIdx) {
            case 0: {
                updateBrushPath();

                mXfermode = PorterDuff.Mode.XOR;
                mDrawPaint.setXfermode(new PorterDuffXfermode(mXfermode));
                break;
            }
            case 1: {
                updateBruhBitmap(false);
                mXfermode = PorterDuff.Mode.SCREEN;
                mDrawPaint.setXfermode(new PorterDuffXfermode(mXfermode));
                break;
            }
            case 2: {
                updateBruhBitmap(true);
                mXfermode = null;
                mDrawPaint.setXfermode(null);
                break;
            }
        }
    }

    /**
     * Traces a jittered circle in a mThickness box. It starts at bottom centre and rotates the
     * start vector around the centre in equal steps, moving that centre by a random amount of up
     * to delta in x and in y at each step.
     */
    private void updateBrushPath() {
        // Example: thickness 100 gives delta 4, centre (50, 50) and start (50, 96), so the radius
        // is 46 and each point may wobble up to 4 pixels either way.
        float detla = mThickness / 25.0F;
        float centerX = mThickness / 2.0F;
        float centerY = mThickness / 2.0F;
        float startX = centerX;
        float startY = mThickness - detla;

        if (mBrushPath == null) {
            mBrushPath = new Path();
        }
        mBrushPath.reset();
        mBrushPath.moveTo(startX, startY);

        float lastPointX = startX;
        float lastPointY = startY;

        // The step is PI divided by thickness * 35 / MAX_THICKNESS, so the segment count grows
        // with thickness. At MAX_THICKNESS the step is PI / 35 and about 70 segments close the
        // loop; at half that size there are about 35. Below MAX_THICKNESS / 70 the step exceeds
        // two PI and the loop adds no segment.
        double rotate = mThickness * 35.0F / MAX_THICKNESS;
        double rotateAngle = Math.PI / rotate;
        for (double angle = rotateAngle; angle <= Math.PI * 2; angle += rotateAngle) {
            float x = (detla * mRandom.nextFloat()) * (mRandom.nextBoolean() ? 1 : -1) + centerX;
            float y = (detla * mRandom.nextFloat()) * (mRandom.nextBoolean() ? 1 : -1) + centerY;

            float currentPointX = (float) (Math.cos(angle) * (startX - centerX) - Math.sin(angle) * (startY - centerY) + x);
            float currentPointY = (float) (Math.sin(angle) * (startX - centerX) + Math.cos(angle) * (startY - centerY) + y);
            // Each segment uses the previous point as control and ends halfway to the new point,
            // which smooths the jitter into a rounded outline.
            mBrushPath.quadTo(lastPointX, lastPointY, (currentPointX + lastPointX) / 2, (currentPointY + lastPointY) / 2);

            lastPointX = currentPointX;
            lastPointY = currentPointY;
        }

        // Closes the outline back at the start point.
        mBrushPath.lineTo(startX, startY);
    }

    /**
     * Stamps the vector blob once per x, y pair in an even-length array. The offsets move page
     * coordinates into a scratch bitmap whose origin is the invalidate bounds' top-left. Example:
     * point (120, 80), thickness 40 and offsets (90, 50) put the box at (10, 10), then it is
     * rotated at random about its centre (20, 20).
     */
    private void drawPoints(Canvas canvas, float[] points, float offsetX, float offsetY) {
        if (points == null) {
            return;
        }

        int pointCount = points.length;
        for (int i = 0; i < pointCount; i += 2) {
            canvas.save();

            canvas.translate(points[i] - mThickness / 2.0F - offsetX,
                    points[i + 1] - mThickness / 2.0F - offsetY);
            canvas.rotate(mRandom.nextInt(360), mThickness / 2.0F, mThickness / 2.0F);

            canvas.drawPath(mBrushPath, mDrawPaint);

            canvas.restore();
        }
    }

    /**
     * Scales each stamp by density, moves its scaled box so it centres on the rounded point, then
     * spins it at random around that point. Example: thickness 40 at density 2 gives an offset of
     * 40, so point (100, 60) puts the box at (60, 20) and rotates it about (100, 60).
     */
    private void drawWaterColorPreView(Canvas canvas, float[] points, float density) {

        float scale = density;
        float offSetX = mThickness * density / 2.0F;
        float offSetY = mThickness * density / 2.0F;
        switch (mSelectedPenIdx) {
            case 0: {
                // Nothing is drawn until a stamp has been built for this sub-pen.
                if (mBrushPath == null) {
                    return;
                }

                int pointCount = points.length;
                for (int i = 0; i < pointCount; i += 2) {
                    canvas.save();

                    float left = Math.round(points[i] - offSetX);
                    float top = Math.round(points[i + 1] - offSetY);
                    mMatrix.reset();
                    mMatrix.postScale(scale, scale);
                    mMatrix.postTranslate(left, top);
                    mMatrix.postRotate(mRandom.nextInt(360), left + offSetX, top + offSetY);
                    canvas.concat(mMatrix);

                    canvas.drawPath(mBrushPath, mDrawPaint);

                    canvas.restore();
                }
                break;
            }
            case 1:
            case 2: {
                if (mBrushBitmap == null) {
                    return;
                }
                int pointCount = points.length;
                for (int i = 0; i < pointCount; i += 2) {
                    float left = Math.round(points[i] - offSetX);
                    float top = Math.round(points[i + 1] - offSetY);
                    mMatrix.reset();
                    mMatrix.postScale(scale, scale);
                    mMatrix.postTranslate(left, top);
                    mMatrix.postRotate(mRandom.nextInt(360), left + offSetX, top + offSetY);

                    canvas.drawBitmap(mBrushBitmap, mMatrix, mDrawPaint);
                }
                break;
            }
        }
    }

    /**
     * For the bitmap sub-pens, each stamp is first rotated about the bitmap centre, then
     * translated so the mThickness-square bitmap centres on the point relative to the scratch
     * origin. Sub-pen 0 goes through drawPoints instead.
     */
    private void drawWaterColor(Canvas canvas, float[] points, float offsetX, float offsetY) {
        switch (mSelectedPenIdx) {
            case 0: {
                drawPoints(canvas, points, offsetX, offsetY);
                break;
            }
            case 1:
            case 2: {
                int pointCount = points.length;
                for (int i = 0; i < pointCount; i += 2) {
                    mMatrix.reset();
                    mMatrix.postRotate(mRandom.nextInt(360), mBrushBitmap.getWidth() / 2.0F, mBrushBitmap.getHeight() / 2.0F);
                    mMatrix.postTranslate(points[i] - mThickness / 2.0F - offsetX, points[i + 1] - mThickness / 2.0F - offsetY);

                    canvas.drawBitmap(mBrushBitmap, mMatrix, mDrawPaint);
                }
                break;
            }
        }

    }

    /**
     * Builds the blob bitmap from six half-size blobs at random offsets in [0, mThickness / 2), so
     * each stays inside the mThickness square. The paint takes mColor, so the blobs carry the
     * current color and its alpha. createBitmap rejects a zero size, so mThickness must be at
     * least 1.
     */
    private void updateBruhBitmap(boolean softEdge) {
        if (mBrushBitmap != null && !mBrushBitmap.isRecycled()) {
            mBrushBitmap.recycle();
        }

        mBrushBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(mBrushBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(mColor);
        // Alpha 90 with SRC makes each blob replace the pixels under it instead of blending over
        // them, so overlaps stay at alpha 90 rather than building up.
        if (softEdge) {
            paint.setAlpha(90);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        paint.setStyle(Paint.Style.FILL);

        // Blob offsets come from this fresh Random, while blob shapes use mRandom inside
        // getBrushPath.
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            float left = random.nextFloat() * (mThickness / 2.0F);
            float top = random.nextFloat() * (mThickness / 2.0F);
            Path path = getBrushPath(mThickness / 2.0F);
            path.offset(left, top);
            layerCanvas.drawPath(path, paint);
        }
    }

    /**
     * Same jittered circle as updateBrushPath for a box of side linThickness, with jitter of one
     * twentieth of the size and a step count tied to MIN_THICKNESS. Example: MIN_THICKNESS 20 and
     * linThickness 50 give 50 * 35 / 200 = 8.75, a step of PI / 8.75 and about 17 segments. Each
     * call returns a new Path, so callers may offset it.
     */
    private Path getBrushPath(float linThickness) {
        float delta = linThickness / 20.0F;
        float centerX = linThickness / 2.0F;
        float centerY = linThickness / 2.0F;
        float startX = centerX;
        float startY = linThickness - delta;

        Path path = new Path();
        path.moveTo(startX, startY);

        float lastPointX = startX;
        float lastPointY = startY;

        double rotate = linThickness * 35.0F / (MIN_THICKNESS * 10);
        double rotateAngle = Math.PI / rotate;
        for (double angle = rotateAngle; angle <= Math.PI * 2; angle += rotateAngle) {
            float x = (delta * mRandom.nextFloat()) * (mRandom.nextBoolean() ? 1 : -1) + centerX;
            float y = (delta * mRandom.nextFloat()) * (mRandom.nextBoolean() ? 1 : -1) + centerY;

            float currentPointX = (float) (Math.cos(angle) * (startX - centerX) - Math.sin(angle) * (startY - centerY) + x);
            float currentPointY = (float) (Math.sin(angle) * (startX - centerX) + Math.cos(angle) * (startY - centerY) + y);
            path.quadTo(lastPointX, lastPointY, (currentPointX + lastPointX) / 2, (currentPointY + lastPointY) / 2);

            lastPointX = currentPointX;
            lastPointY = currentPointY;
        }

        path.lineTo(startX, startY);

        return path;
    }

    /**
     * Stamps the points once into a scratch bitmap the size of the invalidate bounds, then blits
     * that bitmap onto the canvas once per symmetry pass, widening mBoundsToInvalidate to cover
     * each copy. Empty bounds draw nothing.
     */
    private void draw(BitmapCanvas canvas, Rect boundsToInvalidate, float[] fingerPoints) {
        if (boundsToInvalidate.width() <= 0 || boundsToInvalidate.height() <= 0) {
            return;
        }

        int offSetX = boundsToInvalidate.left;
        int offSetY = boundsToInvalidate.top;
        int left = boundsToInvalidate.left;
        int top = boundsToInvalidate.top;
        int right = boundsToInvalidate.right;
        int bottom = boundsToInvalidate.bottom;

        SymmetricalCursor cursor = (SymmetricalCursor) CursorManager.getInstance().
                getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);

        Bitmap tempBitmap = null;
        Canvas borderCanvas = null;
        try {
            int drawCount = 0;
            int totalTime = 0;
            boolean rotatingMode = false;

            if (cursor != null) {
                drawCount = cursor.getLineCount();
                rotatingMode = cursor.isRotateMode();
                // Passes run totalTime + 1 times. With no cursor there is one pass. With 4 lines,
                // rotating mode makes 8 passes of 45 degrees, and mirror mode makes 4 passes of 90
                // degrees, each drawing the stroke and its reflection.
                totalTime = drawCount * (rotatingMode ? 2 : 1) - 1;
            }

            // Stays empty when there is no cursor. Rect.union ignores an empty rectangle, so that
            // single pass leaves the bounds unchanged.
            RectF cacheOfRect = new RectF();

            // Reset so rotations left from an earlier call do not carry over.
            if (mTmpMatrix == null) {
                mTmpMatrix = new Matrix();
            } else {
                mTmpMatrix.reset();
            }

            // This allocation can throw OutOfMemoryError, which is caught below.
            tempBitmap = Bitmap.createBitmap(boundsToInvalidate.width(),
                    boundsToInvalidate.height(), Bitmap.Config.ARGB_8888);
            int paintAlpha = mDrawPaint.getAlpha();

            // 以下为使用辅助线时的代码
            for (int i = 0; ; i++) {

                canvas.save();

                // On the first pass mTmpMatrix is identity; each later pass adds the rotation set
                // at the end of the pass before.
                canvas.concat(mTmpMatrix);

                // The scratch is stamped only on the first pass, so every symmetric copy reuses
                // the same random rotations.
                if (borderCanvas == null) {
                    borderCanvas = new Canvas(tempBitmap);
                    this.drawWaterColor(borderCanvas, fingerPoints, offSetX, offSetY);
                }

                // 使用画笔绘制轨迹线
                mDrawPaint.setAlpha(255);
                // The scratch stamps already carry MAX_ALPHA, so blitting at 255 avoids applying
                // alpha twice. The paint's transfer mode still applies to the blit.
                canvas.drawBitmap(tempBitmap, offSetX, offSetY, mDrawPaint);
                mDrawPaint.setAlpha(paintAlpha);

                if (cursor != null) {
                    // 绝对坐标
                    float[] centerPoints = cursor.getCenterPoints();

                    // 旋转模式下使用简单的矩阵即可
                    if (rotatingMode) {
                        // 每次旋转相等角度，以一个辅助线为中心，旋转360度的一周
                        mTmpMatrix.postRotate(180F / drawCount, centerPoints[0], centerPoints[1]);
                        cacheOfRect.set(offSetX, offSetY, right, bottom);
                    } else {
                        cacheOfRect.set(offSetX, offSetY, right, bottom);

                        RectF saveRectF = new RectF(cacheOfRect);

                        Matrix matrix = new Matrix();
                        // Mirroring about the centre and then rotating by twice the cursor angle
                        // gives a reflection across a line through the centre. The mapped
                        // rectangle adds the mirrored copy to the bounds.
                        matrix.postScale(-1, 1, centerPoints[0], centerPoints[1]);
                        matrix.postRotate(cursor.getRotateAngle() * 2, centerPoints[0], centerPoints[1]);
                        matrix.mapRect(saveRectF);

                        cacheOfRect.union(saveRectF);
                        // Places the scratch bitmap at its page origin before the reflection is
                        // applied.
                        matrix.preTranslate(offSetX, offSetY);
                        paintAlpha = mDrawPaint.getAlpha();
                        mDrawPaint.setAlpha(255);
                        canvas.drawBitmap(tempBitmap, matrix, mDrawPaint);
                        mDrawPaint.setAlpha(paintAlpha);

                        // 每次旋转相等角度，以一个辅助线为中心，旋转360度的一周
                        mTmpMatrix.postRotate(360F / drawCount, centerPoints[0], centerPoints[1]);
                    }

                    // Turns the region into the axis-aligned box of its rotated position.
                    mTmpMatrix.mapRect(cacheOfRect);
                }

                canvas.restore();

                // 求最大占位
                mBoundsToInvalidate.union(Math.round(cacheOfRect.left), Math.round(cacheOfRect.top),
                        Math.round(cacheOfRect.right), Math.round(cacheOfRect.bottom));

                // The check comes after the drawing, so at least one pass always runs.
                if (i >= totalTime) {
                    break;
                }
            }

            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        }
    }
}
