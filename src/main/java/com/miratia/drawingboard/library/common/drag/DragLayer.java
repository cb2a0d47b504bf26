/*
 * Forwards key presses, touch interception, touch handling and unhandled focus moves to the
 * DragController stored by setDragController, so that controller decides how events behave over
 * this layout's children. The controller must be set before any event is dispatched, because every
 * override calls it directly.
 */
package com.miratia.drawingboard.library.common.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miratia.drawingboard.library.common.util.DebugLog;

/**
 * A ViewGroup that coordinated dragging across its dscendants
 */
public  class DragLayer extends FrameLayout    
{
    DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        DebugLog.d("","DARG: DragLayer : DragLayer()");
    }

    public void setDragController(DragController controller) 
    {
        mDragController = controller;
        DebugLog.d("","DARG: DragLayer : setDragController()");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        DebugLog.d("","DARG: DragLayer : dispatchKeyEvent()");
        // The controller sees the key first, and FrameLayout handles it only when the controller
        // returns false.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
    {
    	DebugLog.d("","DARG: DragLayer : onInterceptTouchEvent()");
        // Once this returns true, later touch events go to onTouchEvent here instead of to child
        // views.
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) 
    {
    	DebugLog.d("","DARG: DragLayer : onTouchEvent()");
        // There is no fallback to FrameLayout's own touch handling.
        return mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction)
    {
    	DebugLog.d("","DARG: DragLayer : dispatchUnhandledMove()");
        return mDragController.dispatchUnhandledMove(focused, direction);
    }
}
