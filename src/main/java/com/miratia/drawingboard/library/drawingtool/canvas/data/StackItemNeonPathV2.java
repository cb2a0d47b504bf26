/*
 * Draws a stored SavedPathV2 stroke as a neon line: a wide blurred pass in the item color, then a
 * narrow, lightly blurred white core over it. Both draw overloads funnel into drawNeon; the offset
 * overload translates inside its own save/restore first. The blur filters are transient and
 * computed from the thickness, so the constructor and restoreState each call setUpBlurMask. clone
 * hands the copy its own SavedPathV2, and release resets the path.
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

public class StackItemNeonPathV2 extends StackItem {
    private static final long serialVersionUID = -1878693113927738455L;
    /**
     * Not serialized because transient; rebuilt from mThickness by setUpBlurMask.
     */
    private transient BlurMaskFilter mBgBlur;
    private transient BlurMaskFilter mHighlightBlur;
    private SavedPathV2              mPath;

    public StackItemNeonPathV2(Context context, SavedPathV2 savedPath, Rect drawArea,
                               float thickness, int color, int alpha,
                               boolean isEraserMode, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea, thickness, color, alpha, false, isEraserMode, brushType);
        // Builds a SavedPathV2 of its own from the argument; the blur setup comes after super
        // since it needs mThickness.
        mPath = new SavedPathV2(savedPath);
        setUpBlurMask();
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null) return;
        if(mPath != null)
            drawNeon(canvas, mPath, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int offsetX, int offsetY, int screenWidthPivot, int screenHeightPivot){
        if (canvas == null) return;
        // Scoping the translation with save/restore stops the offset from leaking into later
        // drawing on the same canvas.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        if(mPath != null)
            drawNeon(canvas, mPath, screenWidthPivot, screenHeightPivot);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean isRestoreAll, Context context) {
        super.restoreState(isRestoreAll, context);
        if(mPath != null)
            mPath.restoreData();
        // The transient filters do not come back with the restored state, so they are recreated
        // here.
        setUpBlurMask();
    }
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemNeonPathV2 clone = (StackItemNeonPathV2)super.clone();
        // A separate SavedPathV2 keeps reset on one item from clearing the other's path.
        clone.mPath = mPath != null? new SavedPathV2(mPath):null;
        return clone;
    }

    @Override
    public void release(boolean recycled) {
        // Empties the path geometry whatever the recycled flag says.
        if(mPath != null)
            mPath.reset();
    }

    private void setUpBlurMask() {
        // Glow radius is thickness*3/5 and highlight radius thickness/6; thickness 20 gives 12 and
        // about 3.33.
        mBgBlur = new BlurMaskFilter(mThickness*3/5f, BlurMaskFilter.Blur.NORMAL);
        mHighlightBlur = new BlurMaskFilter(mThickness/6f, BlurMaskFilter.Blur.NORMAL);
    }

    private void drawNeon(Canvas canvas, Path path, int screenWidthPivot, int screenHeightPivot) {
        int checkPoint = -1;
        // Flips scale about half of each pivot; with the -1 default only the width argument is
        // tested and both pivots come from the canvas size.
        if(flipHorizontally || flipVertically) {
            checkPoint = canvas.save();

            if(screenWidthPivot == -1){ // Used as "DEFAULT"
                screenWidthPivot = canvas.getWidth();
                screenHeightPivot = canvas.getHeight();
            }
            canvas.scale((flipHorizontally ? -1 : 1f),
                    (flipVertically ? -1 : 1f),
                    screenWidthPivot / 2f,
                    screenHeightPivot / 2f);
        }
        // Eraser mode is checked before alpha lock; the resulting transfer mode covers both
        // passes.
        if(mIsEraserMode)
            mPaint.setXfermode(mXfermodeClear);
        else{
            if(mIsAlphaLock) {
                mPaint.setXfermode(mXfermodeSrcATop);
            } else {
                mPaint.setXfermode(null);
            }
        }

        // Keeps mAlpha at 30 or more so mAlpha-30 for the white pass is not negative; alpha 10 is
        // stored as 30, making the white core fully transparent.
        if(mAlpha < 30 ) mAlpha = 30;

        // First pass: item color at full thickness under the wide blur.
        mPaint.setStrokeWidth(mThickness);
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        mPaint.setMaskFilter(mBgBlur);
        canvas.drawPath(path, mPaint);
        // Second pass: white at a third of the thickness and 30 less alpha, under the narrow blur.
        mPaint.setStrokeWidth(mThickness/3);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mAlpha-30);
        mPaint.setMaskFilter(mHighlightBlur);
        canvas.drawPath(path, mPaint);
        mPaint.setXfermode(null);
        // Restores only when the flip branch saved; otherwise checkPoint is still -1.
        if(checkPoint > 0)
            canvas.restore();
    }
}
