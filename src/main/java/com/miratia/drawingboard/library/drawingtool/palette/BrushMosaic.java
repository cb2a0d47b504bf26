/*
 * A mosaic brush that paints a pixelated copy of the picture wherever the finger moves. On touch
 * down, ImageUtil.mosaic is given the path and item bitmaps with the current block size. Each move
 * then stamps circles of the item bitmap's pixels along the path onto the first canvas passed in.
 * Touch up stamps the last points, crops the path bitmap to the accumulated bounds as a history
 * entry, and clears and re-enables the item canvas. mCurX/mCurY track the finger for the guide
 * circle.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

public class BrushMosaic extends AbstractBrush {
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    private final Paint mPaint;
    private final PorterDuffXfermode mXfermodeDstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final PorterDuffXfermode mXfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Sample picture for drawPreview. It is decoded lazily on first use and recycled in release.
     */
    private Bitmap mPreViewMosaicBitmap;
    /**
     * Square scratch bitmap, side equal to the thickness, that drawPoints reuses for every stamp.
     */
    private Bitmap mStampBitmap;
    private int mMosaicSize;
    /**
     * Both coordinates are -1 when no finger is down, and drawGuideBrush then draws nothing.
     */
    private float mCurX = -1;
    private float mCurY = -1;

    protected BrushMosaic(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_MOSAIC);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y400));
        // The floor of 1 keeps this positive even if the dimension rounds to 0. getMinMosaicSize
        // and getMaxMosaicSize both derive from it.
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y20)), 1);
        // Goes through the overridden setThickness, so the stamp bitmap is allocated before any
        // touch.
        setThickness(Math.round(MAX_THICKNESS / 2f));
        // With MIN_THICKNESS 20 the default block is round(5) * 4 = 20.
        mMosaicSize = getMinMosaicSize() * 4;

        //drawPaint
        mDrawPaint.setAntiAlias(false);
        mDrawPaint.setStyle(Paint.Style.FILL);

        //guidePaint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
    }

    @Override
    public boolean isNeedToHardwareAccelerated() {
        return true;
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        mPaletteSharedPref.saveMosaicSize(mMosaicSize);
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();
        // -1 means nothing was saved, which keeps the size set in the constructor.
        int mosaic_size = mPaletteSharedPref.readMosaicSize(-1);
        if (mosaic_size != -1) {
            setMosaicSize(mosaic_size);
        }
    }

    @Override
    public boolean isSupportPenTool() {
        return false;
    }

    @Override
    public boolean isSupportSymmetric() {
        return false;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isSupportChangeAlpha() {
        return false;
    }

    @Override
    public boolean isSupportChangeColor() {
        return false;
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
    public void setThickness(int curBrushSize) {
        super.setThickness(curBrushSize);
        updateStampBitmap();
    }

    @Override
    public void drawPreview(Canvas mCanvas, float scale) {
        try {
            if (mPreViewMosaicBitmap == null) {
                mPreViewMosaicBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mosaic_sample);
            }
            int canvasWidth = mCanvas.getWidth();
            int canvasHeight = mCanvas.getHeight();
            int bitmapWidth = mPreViewMosaicBitmap.getWidth();
            int bitmapHeight = mPreViewMosaicBitmap.getHeight();
            float maxRatio = 0.85f;
            // Fits the full width or 85% of the height. For example, canvas 400x300 and sample
            // 200x200 give min(2, 1.275) = 1.275, so the sample shows at 255x255.
            float ratio = Math.min((float) canvasWidth / bitmapWidth, ((float) canvasHeight * maxRatio) / bitmapHeight);
            int showWidth = Math.round(bitmapWidth * ratio);
            int showHeight = Math.round(bitmapHeight * ratio);

            Bitmap mosaicPreBitmap = Bitmap.createScaledBitmap(mPreViewMosaicBitmap, showWidth, showHeight, true);
            // The same bitmap is passed twice, so the scaled copy is pixelated in place, with the
            // block size multiplied by the preview scale.
            ImageUtil.mosaic(mosaicPreBitmap, mosaicPreBitmap, (int) (mMosaicSize * scale));
            mCanvas.drawBitmap(mosaicPreBitmap, (mCanvas.getWidth() - mosaicPreBitmap.getWidth()) / 2f,
                    (mCanvas.getHeight() - mosaicPreBitmap.getHeight()) / 2f, mDrawPaint);
            // This leaves mDrawPaint as a white stroke, which is why drawPoints resets it to FILL
            // and white before stamping.
            mDrawPaint.setStyle(Paint.Style.STROKE);
            mDrawPaint.setStrokeWidth(3f);
            mDrawPaint.setColor(Color.WHITE);
            mCanvas.drawCircle(canvasWidth / 2f, canvasHeight / 2f, mThickness * scale / 2f, mDrawPaint);
            // Only the scaled copy is recycled; the decoded sample is kept for the next preview.
            mosaicPreBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawGuideBrush(Canvas m, Matrix matrix, float scale) {
        super.drawGuideBrush(m, matrix, scale);
        if (mCurX != -1 && mCurY != -1) {
            float[] point = new float[]{mCurX, mCurY};
            // The cursor is kept in bitmap coordinates, so it is mapped through the matrix before
            // drawing on screen.
            matrix.mapPoints(point);
            float radius = mThickness * scale / 2f;
            mPaint.setColor(Color.BLACK);
            // A black circle with a white one 1 px inside keeps the outline visible on both light
            // and dark content.
            m.drawCircle(point[0], point[1], radius, mPaint);
            mPaint.setColor(Color.WHITE);
            m.drawCircle(point[0], point[1], radius - 1, mPaint);
        }
    }

    @Override
    public void release() {
        if (mStampBitmap != null) {
            mStampBitmap.recycle();
            mStampBitmap = null;
        }

        if (mPreViewMosaicBitmap != null) {
            mPreViewMosaicBitmap.recycle();
            mPreViewMosaicBitmap = null;
        }
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas bitmapCanvasPath, BitmapCanvas bitmapCanvasItem, float downX, float downY) {
        // ImageUtil.mosaic gets the path bitmap and the item bitmap with the block size. The item
        // bitmap is what drawPoints copies pixels from for the rest of this stroke.
        bitmapCanvasItem.setEnable(false);
        ImageUtil.mosaic(bitmapCanvasPath.getBitmap(), bitmapCanvasItem.getBitmap(), mMosaicSize);
        mCurX = downX;
        mCurY = downY;
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas bitmapCanvasBackground, BitmapCanvas bitmapCanvasItem,
                                       SavedPathV2 savedPathV2, float startX, float startY, float moveX, float moveY) {
        // Only DRAW_NORMAL paints. Other modes return before the cursor update.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        float[] points = getPointsFromPath(savedPathV2, mBoundsToInvalidate);
        // The points are flat x,y pairs, so a length above 1 guarantees at least one pair.
        if (points != null && points.length > 1) {
            drawPoints(bitmapCanvasBackground, bitmapCanvasItem.getBitmap(), points);
            // Accumulates every stamped area so that touch up can crop everything the stroke
            // changed.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        mCurX = moveX;
        mCurY = moveY;
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas bitmapCanvasPath, BitmapCanvas bitmapCanvasItem, SavedPathV2 currentDrawPath,
                                       SavedPathV2 lastPathForHisRecord, float downX, float downY, float moveX, float moveY,
                                       boolean isDownEffective, boolean isMoveEffective) {
        mCurX = -1;
        mCurY = -1;
        // Outside DRAW_NORMAL no history entry is made, but the item canvas is still re-enabled so
        // it is not left disabled.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            bitmapCanvasItem.setEnable(true);
            return null;
        }
        float[] points = getPointsFromPath(currentDrawPath, mBoundsToInvalidate);
        if (points != null && points.length > 1) {
            drawPoints(bitmapCanvasPath, bitmapCanvasItem.getBitmap(), points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        // Crops the path bitmap to the union of all stamped areas, so the history entry holds only
        // the changed region.
        Bitmap crop = Bitmap.createBitmap(bitmapCanvasPath.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(crop);
        crop.recycle();

        // Clears the item bitmap; the next touch down fills it again through ImageUtil.mosaic.
        bitmapCanvasItem.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapCanvasItem.setEnable(true);
        // Widens the redraw area to the whole stroke rather than only the final stamps.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        return new StackItemBitmapHolder(mContext, jniBitmapHolder, mBoundsToAddHistory, mThickness, mColor, false, false, mBrushType);
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas bitmapCanvasPath, BitmapCanvas bitmapCanvasItem,
                                      SavedPathV2 currentDrawPath, float pointerX1, float pointerY1, float pointerX2, float pointerY2) {
        // A second finger hides the guide circle.
        mCurX = -1;
        mCurY = -1;
    }

    @Override
    protected float getUnitDistance() {
        // Spacing grows with thickness up to 100 and is then capped. For example, thickness 60
        // gives 15, while 100 and above give 25.
        if (mThickness < 100) {
            return (float) mThickness / 4f;
        } else {
            return 25f;
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }

    public int getMinMosaicSize() {
        // For example, MIN_THICKNESS 20 gives 5, and MIN_THICKNESS 1 rounds 0.25 down to 0.
        return Math.round((float) MIN_THICKNESS / 4);
    }

    public int getMaxMosaicSize() {
        // Five times the minimum thickness, e.g. 100 when it is 20.
        return Math.round(MIN_THICKNESS * 5);
    }

    public void setMosaicSize(int size) {
        // The value is not clamped to getMinMosaicSize or getMaxMosaicSize here.
        mMosaicSize = size;
    }

    public int getMosaicSize() {
        return mMosaicSize;
    }

    private void drawPoints(Canvas canvas, Bitmap bitmap, float[] points) {
        if (canvas == null || points == null) {
            return;
        }
        // After release the stamp is null, so stamping stops instead of touching a recycled
        // bitmap.
        if (mStampBitmap == null || mStampBitmap.isRecycled()) {
            return;
        }

        Canvas mStampCanvas = new Canvas(mStampBitmap);
        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setColor(Color.WHITE);
        float halfStampWidth = mStampCanvas.getWidth() / 2f;

        for (int i = 0; i < points.length; i += 2) {
            // Rounded to whole pixels, so the stamp and the source offset share one pixel grid.
            float minX = Math.round(points[i] - halfStampWidth);
            float minY = Math.round(points[i + 1] - halfStampWidth);

            mDrawPaint.setXfermode(null);
            // An opaque white circle resets the stamp's disc each pass. DST_OUT then erases that
            // disc from the canvas, so transparent source pixels cannot let old content show
            // through.
            mStampCanvas.drawCircle(halfStampWidth, halfStampWidth, halfStampWidth, mDrawPaint);
            mDrawPaint.setXfermode(mXfermodeDstOut);
            canvas.drawBitmap(mStampBitmap, minX, minY, mDrawPaint);

            mDrawPaint.setXfermode(mXfermodeSrcIn);
            // SRC_IN keeps the source pixels only inside the disc. Offsetting by -minX, -minY
            // aligns the source with this canvas position. The area outside the disc stays
            // transparent across passes.
            mStampCanvas.drawBitmap(bitmap, -minX, -minY, mDrawPaint);
            mDrawPaint.setXfermode(null);
            // The normal draw places the copied pixels into the hole just cut.
            canvas.drawBitmap(mStampBitmap, minX, minY, mDrawPaint);
        }
        // Hands the stamp radius and canvas size to PathUtil.computeBounds together with
        // mBoundsToInvalidate; the touch handlers then union that rectangle into
        // mBoundsToAddHistory.
        PathUtil.computeBounds(mBoundsToInvalidate, Math.round(halfStampWidth), canvas.getWidth(), canvas.getHeight());
    }

    private void updateStampBitmap() {
        if (mStampBitmap != null) {
            mStampBitmap.recycle();
        }
        // The stamp's side equals the thickness, so its disc matches the guide circle's diameter;
        // the old stamp is recycled first.
        mStampBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
    }
}
