package com.miratia.drawingboard.library.common.drag;

import android.view.View;

/**
 * Interface defining an object that can be dragged.
 */
public interface DragSource 
{
	
	/**
	 * Receives the same controller type that DragLayer forwards its input events to.
	 */
	abstract public void setDragController(DragController dragger);

    /**
     * This method is called when a drop has completed.  Subclasses can clean up dragging 
     * visuals and state here.
     */
    abstract public void onDropCompleted(View target, boolean success);
}
