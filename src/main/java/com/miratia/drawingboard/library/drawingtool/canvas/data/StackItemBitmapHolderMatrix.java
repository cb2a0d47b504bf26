/*
 * Draws a bitmap through a Matrix built from a scale, a rotation angle and a translation, instead
 * of stretching it into bounds. The parameters are serialized and the transient matrix is rebuilt
 * from them, both at construction and in restoreState after the parent has decoded the bitmap
 * again. Drawing takes the bitmap from the holder, applies the optional mirror, draws through the
 * matrix and recycles the bitmap.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

/**
 * Matrix기반으로 동작하게끔 해주는 Item
 */
public class StackItemBitmapHolderMatrix extends StackItemBitmapHolder {

    private static final long serialVersionUID = -2199608002167239408L;

    /**
     * Serialized transform inputs; the matrix itself is transient and is always recreated from
     * these fields.
     */
    private float mScale;
    private float mAngle;
    private float mTransX;
    private float mTransY;

    private transient Matrix mMatrix;

    /**
     * Centre used for scaling and rotation; both stay 0 with the first constructor, so it scales
     * and rotates about the origin.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    public StackItemBitmapHolderMatrix(Context context, JniBitmapHolder bitmapHolder,
                                       Rect bounds, float thickness, int color, boolean isEraseMode,
                                       float scale, float angle, float transX, float transY,
                                       Palette.BRUSH_TYPE brushType) {
        // Alpha lock is always off for this item.
        super(context, bitmapHolder, bounds, thickness, color, isEraseMode, false, brushType);

        mScale = scale;
        mAngle = angle;

        mTransX = transX;
        mTransY = transY;

        initAndMatric();
    }

    public StackItemBitmapHolderMatrix(Context context, JniBitmapHolder bitmapHolder,
                                       int bitmapWidth, int bitmapHeight,
                                       Rect bounds, float thickness, int color, boolean isEraseMode,
                                       float scale, float angle, float transX, float transY,
                                       Palette.BRUSH_TYPE brushType) {
        super(context, bitmapHolder, bounds, thickness, color, isEraseMode, false, brushType);

        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;

        mScale = scale;
        mAngle = angle;

        mTransX = transX;
        mTransY = transY;

        initAndMatric();
    }

    /**
     * Does not draw at all while the matrix is null; unlike the parent, it does no bounds clear
     * and no alpha-lock xfermode.
     */
    private void innerDraw(BitmapCanvas canvas, int width, int height) {

        if (mMatrix == null) {
            return;
        }

        if (mBitmapHolder == null) {
            return;
        }

        Bitmap bitmap = mBitmapHolder.getBitmap();

        if (bitmap == null) {
            return;
        }

        int saveCount = -1;
        if (flipHorizontally || flipVertically) {
            saveCount = canvas.save();
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            canvas.scale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1, width / 2.f, height / 2.f);
        }

        // The matrix places, scales and rotates the bitmap, so mBounds plays no part here.
        canvas.drawBitmap(bitmap, mMatrix, mPaint);
        bitmap.recycle();

        if (saveCount > 0) {
            canvas.restore();
        }
    }

    @Override
    public void draw(BitmapCanvas canvas) {

        if (canvas == null) {
            return;
        }

        innerDraw(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int deltaX, int deltaY, int width, int height) {
        if (canvas == null) {
            return;
        }

        canvas.save();
        canvas.translate(deltaX, deltaY);
        innerDraw(canvas, width, height);
        canvas.restore();
    }

    /**
     * The parent decodes the bitmap first; the matrix is then rebuilt because it is not
     * serialized.
     */
    @Override
    public synchronized void restoreState(boolean isAutoSave, Context context) {
        super.restoreState(isAutoSave, context);

        initAndMatric();
    }

    /**
     * Moves the bitmap centre to the origin, scales, rotates and then moves it back plus the
     * offset. For a 100x50 bitmap, scale 2, angle 90, offset (10, 20): shift (-50, -25), scale by
     * 2, rotate 90 degrees, then shift (60, 45).
     */
    private void initAndMatric() {
        mMatrix = new Matrix();

        float cx = mBitmapWidth / 2.0f;
        float cy = mBitmapHeight / 2.0f;

        mMatrix.postTranslate(-cx, -cy);
        mMatrix.postScale(mScale, mScale);
        mMatrix.postRotate(mAngle);
        mMatrix.postTranslate(cx + mTransX, cy + mTransY);
    }
}
