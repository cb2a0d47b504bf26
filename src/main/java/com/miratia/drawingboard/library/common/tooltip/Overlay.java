/*
 * Immutable overlay settings: whether touches on the target pass through the hole, and the ARGB
 * color drawn around it.
 */
package com.miratia.drawingboard.library.common.tooltip;

public class Overlay {
    private final boolean enableClickThroughHole;
    private final int backgroundColor;

    public Overlay(boolean enableClickThroughHole, int backgroundColor) {
        this.enableClickThroughHole = enableClickThroughHole;
        this.backgroundColor = backgroundColor;
    }

    public boolean isEnableClickThroughHole() {
        return enableClickThroughHole;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
