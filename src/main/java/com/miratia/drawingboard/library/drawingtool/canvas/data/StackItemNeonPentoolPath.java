/*
 * Draws a pen-tool path as a neon stroke by painting it twice: a broad, strongly blurred pass in
 * the item color and a slim, lightly blurred white pass over it. Each draw overload reaches
 * drawNeon, the offset one after translating within its own save/restore. Because the blur filters
 * are transient and sized from the thickness, the constructor and restoreState both go through
 * setUpBlurMask. clone gives the copy its own PenToolSavedPath and release resets the path.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

public class StackItemNeonPentoolPath extends StackItem {
    private static final long serialVersionUID = -2515206758812815088L;
    /**
     * Transient and therefore not serialized; setUpBlurMask rebuilds both filters.
     */
    private transient BlurMaskFilter mBgBlur;
    private transient BlurMaskFilter mHighlightBlur;
    private PenToolSavedPath         mPath;

    public StackItemNeonPentoolPath(Context context, PenToolSavedPath savedPath, Rect drawArea,
            float thickness, int color, int alpha,
            boolean isEraserMode, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea, thickness, color, alpha, false, isEraserMode, brushType);
        // Builds a PenToolSavedPath of its own from the argument; mThickness must be set by super
        // before the blur filters are sized.
        mPath = new PenToolSavedPath(savedPath);
        setUpBlurMask();
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null)
            return;
        if (mPath != null)
            drawNeon(canvas, mPath, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int offsetX, int offsetY, int screenWidthPivot, int screenHeightPivot) {
        if (canvas == null)
            return;
        // Saving before translating and restoring after keeps the offset confined to this item's
        // drawing.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        if (mPath != null)
            drawNeon(canvas, mPath, screenWidthPivot, screenHeightPivot);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean isRestoreAll, Context context) {
        super.restoreState(isRestoreAll, context);
        if (mPath != null)
            mPath.restoreData();
        // The transient blur filters must be regenerated after the state is restored.
        setUpBlurMask();
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemNeonPentoolPath clone = (StackItemNeonPentoolPath) super.clone();
        // The copy owns a separate PenToolSavedPath, so resetting either item does not clear the
        // other.
        clone.mPath = mPath != null ? new PenToolSavedPath(mPath) : null;
        return clone;
    }

    @Override
    public void release(boolean recycled) {
        // Resets the path's geometry; recycled is ignored.
        if (mPath != null)
            mPath.reset();
    }

    private void setUpBlurMask() {
        // Wide blur is 3/5 of the thickness, narrow blur 1/6; thickness 30 gives radii 18 and 5.
        mBgBlur = new BlurMaskFilter(mThickness * 3 / 5f, BlurMaskFilter.Blur.NORMAL);
        mHighlightBlur = new BlurMaskFilter(mThickness / 6f, BlurMaskFilter.Blur.NORMAL);
    }

    private void drawNeon(Canvas canvas, Path path, int screenWidthPivot, int screenHeightPivot) {
        int checkPoint = -1;
        // Mirrors about half the pivots, or half the canvas size when the pivot is -1; a 800x600
        // canvas flipped vertically scales about (400, 300).
        if (flipHorizontally || flipVertically) {
            checkPoint = canvas.save();

            if (screenWidthPivot == -1) { // Used as "DEFAULT"
                screenWidthPivot = canvas.getWidth();
                screenHeightPivot = canvas.getHeight();
            }
            canvas.scale((flipHorizontally ? -1 : 1f),
                    (flipVertically ? -1 : 1f),
                    screenWidthPivot / 2f,
                    screenHeightPivot / 2f);
        }
        // Eraser mode overrides alpha lock, and both passes share the chosen transfer mode.
        if (mIsEraserMode)
            mPaint.setXfermode(mXfermodeClear);
        else {
            if (mIsAlphaLock) {
                mPaint.setXfermode(mXfermodeSrcATop);
            } else {
                mPaint.setXfermode(null);
            }
        }

        // Keeps alpha at 30 or above because the white pass uses mAlpha-30; alpha 25 becomes 30
        // and stays changed on the item.
        if (mAlpha < 30)
            mAlpha = 30;

        // Glow pass in the item color at full thickness with the wide blur.
        mPaint.setStrokeWidth(mThickness);
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        mPaint.setMaskFilter(mBgBlur);
        canvas.drawPath(path, mPaint);
        // Core pass in white at a third of the thickness, alpha reduced by 30, narrow blur.
        mPaint.setStrokeWidth(mThickness / 3);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mAlpha - 30);
        mPaint.setMaskFilter(mHighlightBlur);
        canvas.drawPath(path, mPaint);
        // Transfer mode is reset, but the narrow mask filter is left on mPaint.
        mPaint.setXfermode(null);
        // Only the save made by the flip branch is undone here; checkPoint is -1 otherwise.
        if (checkPoint > 0)
            canvas.restore();
    }
}
