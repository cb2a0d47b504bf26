/*
 * Acts as a drop zone for the drag system that deletes a layer. While a drag hovers over it, the
 * view shows its pressed state. When the drag is released, it passes the dragged object, cast to
 * Layer, to the registered delete listener. Every drop is accepted, and no estimated drop
 * rectangle is offered.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miratia.drawingboard.library.common.drag.DragSource;
import com.miratia.drawingboard.library.common.drag.DragView;
import com.miratia.drawingboard.library.common.drag.DropTarget;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;

public class DeleteLayerView extends FrameLayout implements DropTarget {

    private final static String TAG = DeleteLayerView.class.getSimpleName();

    public interface OnDeleteLayerListener {
        void onDeleteLayer(Layer layer);
    }

    private OnDeleteLayerListener mOnDeleteLayerListener;

    public DeleteLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDeleteLayerListener (OnDeleteLayerListener l) {
        mOnDeleteLayerListener = l;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDrop()");
        // The drag info is cast to Layer without a check, so every drag source that can reach this
        // view must carry a Layer as its drag info. With no listener set, the drop is logged and
        // otherwise ignored.
        if (mOnDeleteLayerListener != null) mOnDeleteLayerListener.onDeleteLayer((Layer) dragInfo);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDragEnter()");
        // Pressed is set on enter and cleared again on exit, so any pressed-state drawing shows
        // only while a drag is over the view.
        setPressed(true);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDragOver()");
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "onDragExit()");
        setPressed(false);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DebugLog.d(TAG, "acceptDrop()");
        return true;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        DebugLog.d(TAG, "estimateDropLocation()");
        // Null means no estimated drop rectangle, and the recycle rect is left untouched.
        return null;
    }
}
