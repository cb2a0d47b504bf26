package com.miratia.drawingboard.library.common.drag;

/**
 * Interface for objects that can scroll while a drag is in progress
 */
public interface DragScroller 
{

	/**
	 * Scrolling to the top of the screen
	 */
    abstract public void scrollTop();

    /**
     * Scrolling to the bottom of the screen
     */
    abstract public void scrollBottom();
}
