/*
 * Draws one stored SavedPath with the item's paint, optionally mirrored, choosing the transfer
 * mode from the eraser and alpha-lock flags. Both draw overloads go through innerDraw; the offset
 * one wraps it in save, translate and restore so the shift stays local. restoreState rebuilds the
 * path data after the base state, release resets the path, and clone gives the copy its own
 * SavedPath.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

@Deprecated
public class StackItemPath extends StackItem {
    private static final long serialVersionUID = 3197161969410743852L;
    private SavedPath mPath;

    public StackItemPath(Context context, SavedPath path, Rect drawArea,
                         float thickness, int color, int alpha,
                         boolean isEraserMode, Palette.BRUSH_TYPE brushType) {
        // Shorter form with alpha lock off.
        this(context, path, drawArea, thickness, color, alpha, isEraserMode, false, brushType);
    }

    public StackItemPath(Context context, SavedPath path, Rect drawArea,
                         float thickness, int color, int alpha,
                         boolean isEraserMode, boolean isAlphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea, thickness, color, alpha, isEraserMode, isAlphaLock, brushType);
        // Holds a SavedPath of its own built from the argument instead of the caller's object.
        mPath = new SavedPath(path);
    }

    private void innerDraw(BitmapCanvas canvas, int screenWidthPivot, int screenHeightPivot){
        // A path nulled by clone of a null source makes drawing a no-op.
        if(mPath == null) return;

        // Eraser mode takes precedence; alpha lock only matters when not erasing.
        if(mIsEraserMode)
            mPaint.setXfermode(mXfermodeClear);
        else{
            if(mIsAlphaLock) {
                mPaint.setXfermode(mXfermodeSrcATop);
            } else {
                mPaint.setXfermode(null);
            }
        }
        int checkPoint = -1;
        // Mirrors about half the pivot values, falling back to the canvas size when the width
        // pivot is -1; a 1000x500 canvas flips about (500, 250).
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
        canvas.drawPath(mPath, mPaint);
        // checkPoint remains -1 unless the flip branch saved, so restore pairs only with that
        // save.
        if(checkPoint > 0)
            canvas.restore();
    }

    @Override
    public void draw(BitmapCanvas canvas){
        if (canvas == null) return;
        innerDraw(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int offsetX, int offsetY, int screenWidthPivot, int screenHeightPivot){
        if (canvas == null) return;
        // The translation lives between this save and restore, so it does not shift later items.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        innerDraw(canvas, screenWidthPivot, screenHeightPivot);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean isRestoreAll, Context context){
        super.restoreState(isRestoreAll, context);
        // Path data is restored after the base state, and only when a path exists.
        if(mPath != null)
            mPath.restoreData();
    }

    @Override
    public void release(boolean recycled) {
        if(mPath != null)
            mPath.reset();
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemPath clone = (StackItemPath)super.clone();
        // A separate SavedPath for the copy, so reset on one leaves the other intact.
        clone.mPath = mPath != null? new SavedPath(mPath):null;
        return clone;
    }
}
