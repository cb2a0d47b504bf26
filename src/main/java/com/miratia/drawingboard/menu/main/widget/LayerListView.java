/*
 * Reorders layers by drag and drop. As a dragged layer moves over the list, the nearest visible
 * row becomes its slot, and the layer is moved at once in both the canvas and the list adapter.
 * onDragEnter records where the dragged layer starts. Each onDragOver moves it to the computed
 * slot and records its new position, and onDrop tells the adapter the rearrangement is finished.
 * setCanvasView has to be called before a drag reaches onDragOver, because every move goes through
 * the canvas view.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.miratia.drawingboard.library.common.drag.DragSource;
import com.miratia.drawingboard.library.common.drag.DragView;
import com.miratia.drawingboard.library.common.drag.DropTarget;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.menu.main.adapter.LayerListAdapter;

public class LayerListView extends ListView implements DropTarget {
    private static final String TAG = LayerListView.class.getSimpleName();

    /**
     * Adapter position the dragged layer currently holds. It is advanced after every move, so the
     * next move starts from where the layer now is.
     */
    private int mDragSourcePosition;

    private PaintCanvasView mPaintCanvasView;

    public LayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The moves already happened during onDragOver, so a drop only lets the adapter finish them.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDrop()");

        ((LayerListAdapter) getAdapter()).doneReArrangeData();
    }

    /**
     * dragInfo must be the dragged Layer; its adapter position becomes the starting point for the
     * moves.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDragEnter()");

        mDragSourcePosition = ((LayerListAdapter) getAdapter()).getPosition((Layer) dragInfo);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDragOver()");

        int dropPosition = getDropPosition(source, dragView);

        DebugLog.d(TAG, "onDragOver() dropPosition = " + dropPosition);

        // Skipped when the drag view is outside the list or the layer already sits on its slot, so
        // repeated events over the same row move nothing.
        if (dropPosition != Integer.MIN_VALUE && mDragSourcePosition != dropPosition) {
            mPaintCanvasView.moveLayer(mDragSourcePosition, dropPosition);
            ((LayerListAdapter) getAdapter()).reArrangeData(mDragSourcePosition, dropPosition);

            mDragSourcePosition = dropPosition;

            // Keeps the checked row on the dragged layer as it moves.
            setItemChecked(dropPosition, true);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDragExit()");
    }

    /**
     * Every drop is accepted, wherever it lands.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "acceptDrop()");
        return true;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        DebugLog.d(TAG, "estimateDropLocation()");
        return null;
    }

    public void setCanvasView(PaintCanvasView paintCanvasView) {
        mPaintCanvasView = paintCanvasView;
    }

    /**
     * Turns the drag view's position into a target adapter position, or Integer.MIN_VALUE when the
     * drag view doesn't overlap the list.
     */
    private int getDropPosition(DragSource source, DragView dragView) {
        int dropPosition = Integer.MIN_VALUE;
        View view;

        // The drag view is a window, so its layout params hold screen coordinates; that is why the
        // list's own screen location is fetched for comparison.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
        int dragX = layoutParams.x;
        int dragY = layoutParams.y;
        int dragRight = dragX + dragView.getWidth();
        int dragBottom = dragY + dragView.getHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);

        int listViewX = location[0];
        int listViewY = location[1];
        int listViewRight = location[0] + getWidth();
        int listViewBottom = location[1] + getHeight();

        if (!isIntersect(dragX, dragY, dragRight, dragBottom, listViewX, listViewY, listViewRight, listViewBottom)) {
            return dropPosition;
        }

        int smallestDistance = Integer.MAX_VALUE;

        int childCount = getChildCount();

        // Vertical center of the drag view in list coordinates, the same space as the children's
        // getTop().
        int dragPositionY = dragY - location[1] + (dragView.getHeight() / 2);
        int targetPositionY = 0;

        // Picks the visible row whose center is closest to the drag center; e.g. row centers at
        // 30, 90 and 150 with a drag center at 100 pick the middle row (distance 10).
        for (int i = 0; i < childCount; i++) {
            view = getChildAt(i);
            int listTopY = view.getTop();
            int targetY = listTopY + (view.getHeight() / 2);

            int distance = Math.abs(targetY - dragPositionY);
            if (distance < smallestDistance) {
                smallestDistance = distance;
                targetPositionY = targetY;

                dropPosition = getPositionForView(view);
            }
        }

        // A row is only passed once the drag center crosses that row's center. Moving down from
        // position 1 with row 3 nearest but the drag center 5px above its center gives 2; moving
        // up mirrors this with +1.
        if (mDragSourcePosition < dropPosition) {
            if (dragPositionY <= targetPositionY) {
                dropPosition -= 1;
            }
        } else if (mDragSourcePosition > dropPosition) {
            if (dragPositionY >= targetPositionY) {
                dropPosition += 1;
            }
        }

        return dropPosition;
    }

    /**
     * Edges are inclusive, so rectangles that only touch, such as a right edge at 100 and a left
     * edge at 100, count as intersecting.
     */
    private boolean isIntersect(int srcViewLeft, int srcViewTop, int srcViewRight, int srcViewBottom, int targetViewLeft, int targetViewTop, int targetViewRight, int targetViewBottom) {
        if (srcViewRight < targetViewLeft || targetViewRight < srcViewLeft)
            return false;

        if (srcViewBottom < targetViewTop || targetViewBottom < srcViewTop)
            return false;

        return true;
    }
}
