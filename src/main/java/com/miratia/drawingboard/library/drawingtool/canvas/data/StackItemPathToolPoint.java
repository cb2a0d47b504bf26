/*
 * Draws a pen-tool stroke held as a stack of PathToolPoint entries by asking each consecutive pair
 * for a Bezier segment and stroking it with the item's paint, optionally mirrored. Both draw
 * overloads return early on a null canvas or point list and otherwise call drawPath, the offset
 * one between save and restore. clone gives the copy its own stack of cloned points; release does
 * nothing.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.Stack;

@Deprecated
public class StackItemPathToolPoint extends StackItem {
    private static final long serialVersionUID = -4515391540457436856L;
    /**
     * Null when the constructor got a null list; both draw methods then return without drawing.
     */
    private Stack<PathToolPoint> mPathToolPointList;

    public StackItemPathToolPoint(Context context, Stack<PathToolPoint> pointList, Rect drawArea,
                                  float thickness, int color, int alpha,
                                  boolean isAlphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, drawArea, thickness, color, alpha, false, isAlphaLock, brushType);
        // Copies the points into a new Stack, so later pushes or pops on the caller's stack do not
        // change this item, though the point objects are shared until clone.
        if(pointList != null) {
            mPathToolPointList = new Stack<>();
            mPathToolPointList.addAll(pointList);
        }
    }

    @Override
    public void draw(BitmapCanvas canvas){
        if (canvas == null) return;
        if(mPathToolPointList == null) return;
        drawPath(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int offsetX, int offsetY, int screenWidthPivot, int screenHeightPivot){
        if (canvas == null) return;
        if(mPathToolPointList == null) return;
        canvas.save();
        // Translation stays inside this save/restore pair.
        canvas.translate(offsetX, offsetY);
        drawPath(canvas, screenWidthPivot, screenHeightPivot);
        canvas.restore();
    }

    private void drawPath(BitmapCanvas canvas, int screenWidthPivot, int screenHeightPivot){
        int checkPoint = -1;
        // Mirrors about half the pivots, or half the canvas size when the width pivot is -1.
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
        // Draws one segment per consecutive pair in insertion order: n points give n-1 segments,
        // and 0 or 1 point draw nothing.
        PathToolPoint prev = null;
        for(PathToolPoint current : mPathToolPointList){
            if(prev != null){
                // The segment runs from prev to current; a null result is skipped and the walk
                // continues.
                Path path = prev.getBezierPath(current);
                if(path != null){
                    canvas.drawPath(path, mPaint);
                }
            }
            prev = current;
        }
        // checkPoint is -1 unless the flip branch saved, so restore pairs only with that save.
        if(checkPoint > 0)
            canvas.restore();
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemPathToolPoint clone = (StackItemPathToolPoint) super.clone();
        // Each point is cloned into a new Stack, so the copy shares no point objects with the
        // original.
        if(mPathToolPointList != null){
            clone.mPathToolPointList = new Stack<>();
            for( PathToolPoint p: mPathToolPointList){
                clone.mPathToolPointList.add((PathToolPoint) p.clone());
            }
        }
        return clone;
    }

    /**
     * Nothing is reset on release; the points stay in place.
     */
    @Override
    public void release(boolean recycled) {
        // Do nothing
    }
}
