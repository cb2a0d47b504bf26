package com.miratia.drawingboard.library.common.drag;

import android.graphics.Rect;

/**
 * Interface defining an object that can receive a drag. x and y are the touch point relative to
 * the target, xOffset and yOffset the touch point inside the drag view.
 */
public interface DropTarget
{

    /**
     * Called on touch-up over this target, after acceptDrop returned true.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Where the dropped item would land, or null when the target does not say.
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);
}
