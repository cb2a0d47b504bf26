/*
 * Draws a stored stroke path as a neon line: a wide, heavily blurred pass in the item's color,
 * then a thinner, lightly blurred white pass on top. Both draw overloads end in drawNeon; the
 * offset one first translates the canvas inside its own save/restore. The two blur filters are
 * transient and derived from the thickness, so the constructor and restoreState both rebuild them
 * through setUpBlurMask. clone gives the copy its own SavedPath, and release resets the path.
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

@Deprecated
public class StackItemNeonPath extends StackItem {
    private static final long serialVersionUID = 7146084630055017706L;
    /**
     * Transient, so skipped by serialization; setUpBlurMask recreates both filters from
     * mThickness.
     */
    private transient BlurMaskFilter mBgBlur;
    private transient BlurMaskFilter mHighlightBlur;
    private SavedPath               mPath;

    public StackItemNeonPath(Context context, SavedPath path, Rect drawArea,
                             float thickness, int color, int alpha,
                             boolean isEraserMode, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea, thickness, color, alpha, false, isEraserMode, brushType);
        // Holds a SavedPath of its own built from the argument; setUpBlurMask must follow super
        // because it reads mThickness.
        mPath = new SavedPath(path);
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
        // The save/restore pair keeps the offset translation local to this item, so items drawn
        // afterwards are not shifted.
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
        // The transient filters are not carried with the saved state, so they are built again
        // here.
        setUpBlurMask();
    }
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemNeonPath clone = (StackItemNeonPath)super.clone();
        // The copy gets a separate SavedPath, so resetting one item's path leaves the other
        // intact.
        clone.mPath = mPath != null? new SavedPath(mPath):null;
        return clone;
    }

    @Override
    public void release(boolean recycled) {
        // Clears the path geometry; the recycled flag is not consulted.
        if(mPath != null)
            mPath.reset();
    }

    private void setUpBlurMask() {
        // The glow blur radius is 3/5 of the thickness and the highlight radius 1/6, e.g.
        // thickness 10 gives radii 6 and about 1.67.
        mBgBlur = new BlurMaskFilter(mThickness*3/5f, BlurMaskFilter.Blur.NORMAL);
        mHighlightBlur = new BlurMaskFilter(mThickness/6f, BlurMaskFilter.Blur.NORMAL);
    }

    private void drawNeon(Canvas canvas, Path path, int screenWidthPivot, int screenHeightPivot) {
        int checkPoint = -1;
        // Mirroring scales about half the pivot values; with the -1 default the canvas size is
        // used, so a 1080x1920 canvas flips about (540, 960).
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
        // Eraser mode wins over alpha lock, and the chosen transfer mode applies to both passes.
        if(mIsEraserMode)
            mPaint.setXfermode(mXfermodeClear);
        else{
            if(mIsAlphaLock) {
                mPaint.setXfermode(mXfermodeSrcATop);
            } else {
                mPaint.setXfermode(null);
            }
        }

        // Raises the stored alpha to at least 30 so the highlight alpha mAlpha-30 never goes below
        // 0; e.g. alpha 20 becomes 30, giving a glow at 30 and a highlight at 0. The raised value
        // stays in mAlpha.
        if(mAlpha < 30 ) mAlpha = 30;

        // Glow pass: full thickness in the item color, softened by the wide blur.
        mPaint.setStrokeWidth(mThickness);
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        mPaint.setMaskFilter(mBgBlur);
        canvas.drawPath(path, mPaint);
        // Highlight pass: a third of the thickness in white, 30 alpha below the glow, with the
        // narrow blur.
        mPaint.setStrokeWidth(mThickness/3);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mAlpha-30);
        mPaint.setMaskFilter(mHighlightBlur);
        canvas.drawPath(path, mPaint);
        // Only the transfer mode is cleared; the highlight mask filter stays set on mPaint.
        mPaint.setXfermode(null);
        // checkPoint stays -1 unless the flip branch saved, so this restore pairs only with that
        // save.
        if(checkPoint > 0)
            canvas.restore();
    }
}
