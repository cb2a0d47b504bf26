/*
 * Implements a blur brush that works in three stages. On touch down, the whole base bitmap is
 * blurred once into the overlay bitmap. As the stroke moves, each path point stamps a circle,
 * thickness wide, that first cuts the base and then refills that spot with the matching blurred
 * overlay pixels. On touch up, the changed region is cropped into a history item, and the overlay
 * is cleared and re-enabled. The preview, the blur step and the stamping all share mDrawPaint, so
 * each one sets the xfermode, style and color it needs. mCurX and mCurY hold -1 whenever no stroke
 * point is active.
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

import com.google.android.renderscript.Toolkit;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

public class BrushBlur extends AbstractBrush {

    /**
     * Thickness bounds come from dimension resources in pixels, and the minimum is raised to at
     * least 1.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    /**
     * DST_OUT erases the destination wherever the stamp is opaque, and SRC_IN keeps the source
     * only where the stamp is already opaque.
     */
    private final PorterDuffXfermode mXfermodeDstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final PorterDuffXfermode mXfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * Square scratch bitmap, mThickness on each side, reused for every stamped point.
     */
    private Bitmap mStampBitmap;

    /**
     * Blur radius passed to the Toolkit blur, which accepts radii from 1 to 25, the same range
     * getMinBlurSize and getMaxBlurSize report.
     */
    private int mBlurSize;
    /**
     * A value of -1 means there is no active touch point, and drawGuideBrush skips the ring.
     */
    private float mCurX = -1;
    private float mCurY = -1;
    /**
     * Sample image decoded on first preview and kept until release.
     */
    private Bitmap mPreViewBlurBitmap;
    /**
     * Separate 1px stroke paint for the guide ring, so drawing the guide never changes
     * mDrawPaint's stamping state.
     */
    private final Paint mPaint;

    protected BrushBlur(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_BLUR);

        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y400));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y10)), 1);
        // Starts at half the maximum, for example 200 when the maximum is 400, and setThickness
        // also allocates the stamp bitmap.
        setThickness(Math.round(MAX_THICKNESS / 2f));
        mBlurSize = 10;

        // Without antialiasing, the stamp circle's pixels are either fully opaque or fully
        // transparent.
        mDrawPaint.setAntiAlias(false);
        mDrawPaint.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        mPaletteSharedPref.saveBlurSize(mBlurSize);
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();

        // A stored -1 means no blur size was saved, so the default of 10 stays.
        int blurSize = mPaletteSharedPref.readBlurSize(-1);
        if (blurSize != -1) {
            setBlurSize(blurSize);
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

    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);

        // Every thickness change reallocates the stamp bitmap at the new size.
        updateStampBitmap();
    }

    @Override
    public boolean isNeedToHardwareAccelerated() {
        return true;
    }

    /**
     * Blurring uses no color or alpha, so those controls, along with eraser, pen tool, shape and
     * symmetry, are reported unsupported.
     */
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
    public boolean isSupportPenTool() {
        return false;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isSupportSymmetric() {
        return false;
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
    }

    @Override
    public void drawPreview(Canvas canvas, float scaleX) {
        try {
            if (mPreViewBlurBitmap == null) {
                mPreViewBlurBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mosaic_sample);
            }
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            int imageWidth = mPreViewBlurBitmap.getWidth();
            int imageHeight = mPreViewBlurBitmap.getHeight();

            // Fits the sample to the full canvas width and 85% of its height while keeping its
            // aspect ratio, for example canvas 300x200 and image 600x400 give ratio min(0.5,
            // 0.425)=0.425 and a 255x170 image.
            float ratio = Math.min(canvasWidth / (float) imageWidth, 0.85f * canvasHeight / (float) imageHeight);
            Bitmap blurBitmap = Bitmap.createScaledBitmap(mPreViewBlurBitmap, (int) (ratio * imageWidth), (int) (ratio * imageHeight), true);
            // Blurs in place, then masks the result to a centered circle whose diameter equals the
            // image width.
            blur(blurBitmap, blurBitmap, true);
            canvas.drawBitmap(blurBitmap, (canvas.getWidth() - blurBitmap.getWidth()) / 2f, (canvas.getHeight() - blurBitmap.getHeight()) / 2f, mDrawPaint);

            // This leaves mDrawPaint as a 3px stroke; drawPoints and the preview branch of blur
            // set FILL again before they fill.
            mDrawPaint.setStyle(Paint.Style.STROKE);
            mDrawPaint.setStrokeWidth(3);
            mDrawPaint.setColor(Color.WHITE);
            canvas.drawCircle(canvasWidth / 2f, canvasHeight / 2f, mThickness * scaleX / 2f, mDrawPaint);

            blurBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawGuideBrush(Canvas canvas, Matrix mCanvasToScreenMatrix, float scaleX) {
        super.drawGuideBrush(canvas, mCanvasToScreenMatrix, scaleX);
        // The ring appears only while a stroke point is active; its position is in canvas
        // coordinates and is mapped to the screen.
        if (mCurX != -1 && mCurY != -1) {
            float[] pt = new float[2];
            pt[0] = mCurX;
            pt[1] = mCurY;
            mCanvasToScreenMatrix.mapPoints(pt);
            float radius = (mThickness * scaleX) / 2f;
            mPaint.setColor(Color.BLACK);
            canvas.drawCircle(pt[0], pt[1], radius, mPaint);
            mPaint.setColor(Color.WHITE);
            // A black ring with a white ring one pixel inside keeps the outline visible on both
            // light and dark pixels.
            canvas.drawCircle(pt[0], pt[1], radius - 1, mPaint);
        }
    }

    @Override
    public void release() {
        // After release, drawPoints returns early until setThickness recreates the stamp, and
        // drawPreview decodes the sample again.
        if (mStampBitmap != null) {
            mStampBitmap.recycle();
            mStampBitmap = null;
        }
        if (mPreViewBlurBitmap != null) {
            mPreViewBlurBitmap.recycle();
            mPreViewBlurBitmap = null;
        }
    }

    public int getMaxBlurSize() {
        return 25;
    }

    public int getMinBlurSize() {
        return 1;
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas baseBitmapCanvas, BitmapCanvas overlayBitmapCanvas, float x, float y) {
        // Blurs the base into the overlay once per stroke, so every stamp copies from the same
        // snapshot instead of re-blurring pixels it already blurred.
        overlayBitmapCanvas.setEnable(false);
        blur(baseBitmapCanvas.getBitmap(), overlayBitmapCanvas.getBitmap(), false);
        mCurX = x;
        mCurY = y;
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas baseBitmapCanvas, BitmapCanvas overlayBitmapCanvas, SavedPathV2 pathToDrawAtMove, float firstX, float firstY, float x, float y) {
        // Only normal draw mode paints; in other modes the bitmaps stay untouched.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) return false;

        float[] points = getPointsFromPath(pathToDrawAtMove, mBoundsToInvalidate);
        // At least two values are needed to form one x,y pair; drawPoints refreshes
        // mBoundsToInvalidate, which then grows the stroke's history bounds.
        if (points != null && points.length > 1) {
            drawPoints(baseBitmapCanvas, overlayBitmapCanvas.getBitmap(), points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        mCurX = x;
        mCurY = y;
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas baseBitmapCanvas, BitmapCanvas overlayBitmapCanvas, SavedPathV2 pathToDrawAtMove, SavedPathV2 realSavedPath, float firstX, float firstY, float lastX, float lastY, boolean isDrawn, boolean isOutside) {
        // Clearing the position hides the guide ring once the finger lifts.
        mCurX = -1;
        mCurY = -1;

        if (getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL) {
            float[] points = getPointsFromPath(pathToDrawAtMove, mBoundsToInvalidate);
            if (points != null && points.length > 1) {
                drawPoints(baseBitmapCanvas, overlayBitmapCanvas.getBitmap(), points);
                mBoundsToAddHistory.union(mBoundsToInvalidate);
            }

            // Crops the accumulated stroke region of the blurred base for undo history; the crop
            // is recycled right after it is wrapped.
            Bitmap newBitmap = Bitmap.createBitmap(baseBitmapCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
            JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(newBitmap);
            newBitmap.recycle();

            // Clearing the overlay discards the blurred snapshot before the overlay is re-enabled,
            // and the whole stroke region is invalidated.
            overlayBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlayBitmapCanvas.setEnable(true);
            mBoundsToInvalidate.set(mBoundsToAddHistory);
            return new StackItemBitmapHolder(mContext, jniBitmapHolder, mBoundsToAddHistory, mThickness, mColor, false, false, mBrushType);
        } else {
            overlayBitmapCanvas.setEnable(true);
            return null;
        }
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas baseBitmapCanvas, BitmapCanvas overlayBitmapCanvas, SavedPathV2 pathToDrawAtMove, float firstX, float firstY, float x, float y) {
        // A second pointer hides the guide ring.
        mCurX = -1;
        mCurY = -1;
    }

    private void drawPoints(Canvas finalCanvas, Bitmap originBitmap, float[] points) {
        if (finalCanvas != null && points != null) {
            if (mStampBitmap == null || mStampBitmap.isRecycled()) return;

            Canvas canvas = new Canvas(mStampBitmap);
            mDrawPaint.setStyle(Paint.Style.FILL);
            mDrawPaint.setColor(Color.WHITE);

            // For thickness 200 the centre is 100, so the point (350.4, 80.6) gives left 250 and
            // top -19, which centers the circle on the point.
            float stampCenter = (float) (canvas.getWidth() / 2.0);
            for (int i = 0; i < points.length; i += 2) {
                float left = Math.round(points[i] - stampCenter);
                float top = Math.round(points[i + 1] - stampCenter);

                // draw the stamp
                mDrawPaint.setXfermode(null);
                canvas.drawCircle(stampCenter, stampCenter, stampCenter, mDrawPaint);
                mDrawPaint.setXfermode(mXfermodeDstOut);
                finalCanvas.drawBitmap(mStampBitmap, left, top, mDrawPaint);

                mDrawPaint.setXfermode(mXfermodeSrcIn);
                // The negative offset lines up the overlay pixel at (left, top) with the stamp's
                // origin.
                canvas.drawBitmap(originBitmap, -left, -top, mDrawPaint);

                // draw the blured bitmap
                mDrawPaint.setXfermode(null);
                finalCanvas.drawBitmap(mStampBitmap, left, top, mDrawPaint);
            }

            // mBoundsToInvalidate is recomputed from the stamp radius and the canvas size.
            PathUtil.computeBounds(mBoundsToInvalidate, (int) stampCenter , finalCanvas.getWidth(), finalCanvas.getHeight());
        }
    }

    private void updateStampBitmap() {
        if (mStampBitmap != null) {
            mStampBitmap.recycle();
        }
        // Width and height both equal mThickness, and the previous stamp is recycled first.
        mStampBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
    }

    private void blur(Bitmap sourceBitmap, Bitmap bluredBitmap, boolean isPreview) {
        // Toolkit.blur returns a new blurred bitmap that is drawn at the origin of the target; the
        // source and target may be the same bitmap, as they are in the preview.
        Bitmap blured = Toolkit.INSTANCE.blur(sourceBitmap, mBlurSize);
        Canvas canvas = new Canvas(bluredBitmap);
        canvas.drawBitmap(blured, 0, 0, mDrawPaint);

        if (isPreview) {
            mDrawPaint.setStyle(Paint.Style.FILL);
            // The preview copies the blurred result, clears the target and fills a white circle,
            // then draws the copy with SRC_IN so only the circle keeps pixels.
            Bitmap dst = Bitmap.createBitmap(bluredBitmap);
            canvas = new Canvas(bluredBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            mDrawPaint.setColor(Color.WHITE);
            canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f, mDrawPaint);
            mDrawPaint.setXfermode(mXfermodeSrcIn);
            canvas.drawBitmap(dst, 0, 0, mDrawPaint);

            // The xfermode is reset because mDrawPaint is shared with the stamping and the
            // preview.
            mDrawPaint.setXfermode(null);
            dst.recycle();
        }
    }

    public void setBlurSize(int blurSize) {
        // Stored without clamping; restoreProperties passes through any saved value other than -1.
        mBlurSize = blurSize;
    }

    public int getBlurSize() {
        return mBlurSize;
    }

    @Override
    protected float getUnitDistance() {
        // Below 100 the value is thickness divided by 10, for example 60 gives 6, so it jumps from
        // 9.9 at thickness 99 to a fixed 25 from 100 up.
        if (mThickness < 100) {
            return mThickness / 10f;
        }
        return 25f;
    }

}
