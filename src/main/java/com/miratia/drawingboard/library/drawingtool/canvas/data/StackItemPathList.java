/*
 * Draws a list of SavedPath strokes as one combined Path, using a single paint, optional mirroring
 * and a transfer mode picked from the eraser and alpha-lock flags. Both draw overloads call
 * innerDraw, the offset one within its own save/restore. The list is stored as given, restoreState
 * restores each non-null entry, release does nothing, and clone rebuilds the list from new
 * SavedPath copies.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.ArrayList;

@Deprecated
public class StackItemPathList
    extends StackItem {
    private static final long serialVersionUID = 633860307897366513L;
    /**
     * Raw ArrayList from the constructor, stored by reference; clone is where copies are made.
     */
    private ArrayList<SavedPath> pathList;

    public StackItemPathList(Context context, ArrayList pathList, Rect drawArea,
                             float thickness, int color, int alpha,
                             boolean isEraserMode, boolean isAlphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea,thickness, color, alpha, isEraserMode, isAlphaLock, brushType);
        // Stores the caller's list itself, so later changes to that list show up in what this item
        // draws.
        this.pathList = pathList;
    }

    private void innerDraw(BitmapCanvas canvas, int screenWidthPivot, int screenHeightPivot){
        if(pathList == null) return;
        // Rebuilt on every draw by appending each stored path, so one drawPath call covers the
        // whole list; an empty list yields an empty path.
        Path mPath = new Path();

        for(Path p : pathList) {
            mPath.addPath(p);
        }

        // Eraser mode is checked first; alpha lock applies only otherwise.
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

            // Only the width pivot is tested; at -1 both pivots come from the canvas, so flipping
            // happens about its center.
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
        // Restores only the save taken by the flip branch.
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
        // Keeps the offset translation scoped to this call.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        innerDraw(canvas, screenWidthPivot, screenHeightPivot);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean isRestoreAll, Context context){
        super.restoreState(isRestoreAll, context);
        // Null entries are skipped while restoring each path's data.
        if(pathList != null)
            for(SavedPath path: pathList)
                if(path != null) path.restoreData();
    }

    /**
     * The paths are left untouched, unlike the single-path items that reset theirs.
     */
    @Override
    public void release(boolean recycled) {
        // Do nothing
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemPathList clone = (StackItemPathList) super.clone();
        // Only a non-null list is replaced; an empty list becomes a new empty list, and each entry
        // is a new SavedPath so the copy shares no path objects.
        if(pathList != null){
            clone.pathList = new ArrayList<>();
            for(SavedPath path: pathList){
                clone.pathList.add(new SavedPath(path));
            }
        }
        return clone;
    }
}
