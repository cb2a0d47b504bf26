/*
 * Draws a list of SavedPathV2 strokes merged into one Path, with an optional outline drawn first
 * as a wider stroke underneath. Both draw overloads call innerDraw, the offset one between save
 * and restore. The outline is enabled only by the second constructor, which sets its color and
 * extra width. restoreState restores every non-null path, release does nothing, and clone rebuilds
 * the list from new SavedPathV2 copies.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.ArrayList;

public class StackItemPathListV2 extends StackItem {
    private static final long serialVersionUID = -1174273390930191576L;
    /**
     * Raw list from the constructor, kept by reference.
     */
    private ArrayList<SavedPathV2> pathList;

    /**
     * True only when built through the outline constructor; the first constructor leaves black and
     * zero width, which innerDraw then never reads.
     */
    private boolean isOutlineMode;
    private int colorOutline = Color.BLACK;
    private float thicknessOutline = 0;


    public StackItemPathListV2(Context context, ArrayList pathList, Rect drawArea,
                               float thickness, int color, int alpha,
                               boolean isEraserMode, boolean isAlphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea,thickness, color, alpha, isEraserMode, isAlphaLock, brushType);
        // The caller's list is stored directly, not copied.
        this.pathList = pathList;
    }

    public StackItemPathListV2(Context context, ArrayList pathList, Rect drawArea,
                               float thickness, int color, int alpha,
                               boolean isEraserMode, boolean isAlphaLock, int color_outline, float thickness_outline, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea,thickness, color, alpha, isEraserMode, isAlphaLock, brushType);
        this.pathList = pathList;

        // Outline mode turns on the extra pass in innerDraw.
        isOutlineMode = true;
        colorOutline = color_outline;
        thicknessOutline = thickness_outline;
    }

    private void innerDraw(BitmapCanvas canvas, int screenWidthPivot, int screenHeightPivot){
        if(pathList == null) return;
        // Rebuilt each draw by appending every stored path, so each pass needs only one drawPath
        // call.
        Path mPath = new Path();

        for(Path p : pathList) {
            mPath.addPath(p);
        }

        // Eraser mode overrides alpha lock; the same transfer mode is used for the outline and
        // main passes.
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
        if(flipHorizontally || flipVertically) {
            checkPoint = canvas.save();

            // Pivot -1 means mirror about the canvas center; only the width argument is checked.
            if(screenWidthPivot == -1){ // Used as "DEFAULT"
                screenWidthPivot = canvas.getWidth();
                screenHeightPivot = canvas.getHeight();
            }
            canvas.scale((flipHorizontally ? -1 : 1f),
                    (flipVertically ? -1 : 1f),
                    screenWidthPivot / 2f,
                    screenHeightPivot / 2f);
        }

        if(isOutlineMode) {
            // Keeps the outline's RGB and swaps in the item alpha as the top byte; black
            // 0xFF000000 with mAlpha 128 gives 0x80000000.
            mPaint.setColor(colorOutline & 0xFFFFFF | mAlpha << 24);
            // The outline extends thicknessOutline on each side of the main stroke; thickness 10
            // with outline 3 draws a 16-wide stroke under a 10-wide one.
            mPaint.setStrokeWidth(mThickness + thicknessOutline * 2);
            canvas.drawPath(mPath, mPaint);

            // Resets color, alpha and width for the main pass drawn over the outline.
            mPaint.setColor(mColor);
            mPaint.setAlpha(mAlpha);
            mPaint.setStrokeWidth(mThickness);
        }

        // Without outline mode this is the only pass and uses whatever mPaint already holds.
        canvas.drawPath(mPath, mPaint);
        // Undoes only the save taken for flipping.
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
        // Save/restore keeps the offset from affecting later drawing.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        innerDraw(canvas, screenWidthPivot, screenHeightPivot);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean isRestoreAll, Context context){
        super.restoreState(isRestoreAll, context);
        // Skips null entries while restoring each path's data.
        if(pathList != null)
            for(SavedPathV2 path: pathList)
                if(path != null) path.restoreData();
    }

    /**
     * Paths are kept as they are when released.
     */
    @Override
    public void release(boolean recycled) {
        // Do nothing
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemPathListV2 clone = (StackItemPathListV2) super.clone();
        // A null list is left alone; otherwise each entry is copied into a new SavedPathV2 so the
        // clone owns its own paths.
        if(pathList != null){
            clone.pathList = new ArrayList<>();
            for(SavedPathV2 path: pathList){
                clone.pathList.add(new SavedPathV2(path));
            }
        }
        return clone;
    }
}
