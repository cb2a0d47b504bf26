/*
 * Implements a smudge brush that drags canvas pixels along a stroke. At each path point it blends
 * the square it picked up at the previous point back onto the canvas. It then cuts a new square
 * under the current point and shapes it with a blur mask sized to the brush. Touch-down drops any
 * carried stamp, each move draws the new points and grows the history bounds, and the lift also
 * copies those bounds into a history item.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;

public class BrushSmudge extends AbstractBrush {
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    /**
     * Square of canvas pixels carried from the previous path point; null between strokes, replaced
     * at every point by drawPoints.
     */
    private Bitmap mStampBitmap;
    /**
     * Blur mask of mThickness by mThickness, applied to each newly cut stamp.
     */
    private Bitmap mMaskBitmap;

    protected BrushSmudge(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_SMUDGE);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y200));
        // Clamped to at least 1 so the mask and stamp bitmaps never get a zero size.
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y30)), 1);
        // Starts at half the maximum, rounded, so a maximum of 201 gives 101; this call also
        // builds the first mask.
        setThickness(Math.round(MAX_THICKNESS / 2f));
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

        // scale the blur mask to the current brush size
        Bitmap originBG = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blur_mask);
        // The mask is rebuilt from the resource on every change so its size always matches the
        // squares cut in drawPoints.
        mMaskBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMaskBitmap);
        Rect dstRect = new Rect(0, 0, mThickness, mThickness);
        canvas.drawBitmap(originBG, null, dstRect, null);
        originBG.recycle();
    }

    @Override
    public void release() {
        if (mStampBitmap != null && !mStampBitmap.isRecycled()) {
            mStampBitmap.recycle();
            mStampBitmap = null;
        }
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
    }

    @Override
    public void drawPreview(Canvas dstCanvas, float scale) {
    }

    @Override
    public void drawPreviewPencil(Canvas dstCanvas) {
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas overlayCanvas, float x, float y) {
        // Clearing the stamp keeps a new stroke from blending pixels picked up at the end of an
        // earlier one.
        if (mStampBitmap != null && !mStampBitmap.isRecycled()) {
            mStampBitmap.recycle();
        }
        mStampBitmap = null;
        return false;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas overlayCanvas, SavedPathV2 path, float stampCenterX, float stampCenterY, float acceleration, float velocity) {

    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas overlayCanvas, SavedPathV2 path, float stampCenterX, float stampCenterY, float acceleration, float velocity) {
        // getPointsFromPath returns x,y pairs and fills mBoundsToInvalidate with the area they
        // touch; the union keeps the whole stroke's area for the history copy.
        float[] points = getPointsFromPath(path, canvas, mBoundsToInvalidate);
        if (points != null && points.length > 1) {
            drawPoints(canvas, points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas overlayCanvas, SavedPathV2 path, SavedPathV2 finalPath, float stampCenterX, float stampCenterY, float acceleration, float velocity, boolean hasMoved, boolean addHistory) {
        float[] points = getPointsFromPath(path, canvas, mBoundsToInvalidate);
        if (points != null && points.length > 1) {
            drawPoints(canvas, points);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        Bitmap source = canvas.getBitmap();

        // The copy covers every area touched since touch-down; the holder is built before the
        // temporary bitmap is recycled.
        Bitmap dest = Bitmap.createBitmap(source, mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        JniBitmapHolder holder = new JniBitmapHolder(dest);
        // Widens the invalidated area to the full stroke region on lift.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        dest.recycle();

        if (mStampBitmap != null) {
            mStampBitmap.recycle();
            mStampBitmap = null;
        }

        return new StackItemBitmapHolder(mContext, holder, mBoundsToAddHistory, this.mThickness, this.mColor, this.isEraserMode(), addHistory, this.mBrushType);
    }

    @Override
    protected float getUnitDistance() {
        return mThickness;
    }

    private void drawPoints(BitmapCanvas canvas, float[] points) {
        if (points != null) {
            for (int index = 0; index < points.length; index += 2) {
                // Integer half-width centres the square on the point, so thickness 41 at x 100.7
                // gives left 80.
                // Near the edges the square is shifted so it stays inside the canvas bitmap.
                int left = Math.max(0, Math.min((int) (points[index] - mThickness / 2), canvas.getBitmap().getWidth() - mThickness));
                int top = Math.max(0, Math.min((int) (points[index + 1] - mThickness / 2), canvas.getBitmap().getHeight() - mThickness));

                // blend the previously picked-up stamp onto the canvas at the new position
                if (mStampBitmap != null) {
                    Bitmap source = canvas.getBitmap();

                    // Laying the previous stamp down at the new position is what moves colour
                    // along the stroke; the old stamp is then recycled and replaced.
                    ImageUtil.blendForSmudge(mStampBitmap, source, left, top, 100);
                    mStampBitmap.recycle();
                }

                Bitmap source = canvas.getBitmap();
                // The new stamp is cut after the blend, so it already holds the pixels just laid
                // down.
                mStampBitmap = Bitmap.createBitmap(source, left, top, mThickness, mThickness);

                // makeSmudgeStamp applies the mask to the stamp; both are mThickness square.
                ImageUtil.makeSmudgeStamp(mMaskBitmap, mStampBitmap);
            }
        }
    }

    /**
     * Smudge offers no eraser, shape mode or pen tool, but it does ask for velocity input.
     */
    @Override
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isNeedToVelocity() {
        return true;
    }

    @Override
    public boolean isSupportPenTool() {
        return false;
    }
}
