/*
 * Lets a component answer a back key press with a boolean.
 */
package com.miratia.drawingboard.menu.main.listener;

public interface OnBackKeyHandleListener {
    boolean onHandleBackKey();
}
