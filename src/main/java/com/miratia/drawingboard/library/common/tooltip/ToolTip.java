/*
 * Immutable description of one tooltip step: the view to highlight, its title and text, and an
 * optional image resource.
 */
package com.miratia.drawingboard.library.common.tooltip;

import android.view.View;

public class ToolTip {
    private final View targetView;
    private final String toolTipTitle;
    private final String toolTipDesc;
    private final int toolTipImg;

    public ToolTip(View targetView, String title, String desc) {
        // -1 means no image; the manager shows the image only for ids above zero.
        this(targetView, title, desc, -1);
    }

    public ToolTip(View targetView, String title, String desc, int img) {
        this.targetView = targetView;
        this.toolTipTitle = title;
        this.toolTipDesc = desc;
        this.toolTipImg = img;
    }

    public View getTargetView() {
        return targetView;
    }

    public String getToolTipTitle() {
        return toolTipTitle;
    }

    public String getToolTipDesc() {
        return toolTipDesc;
    }

    public int getToolTipImg() {
        return toolTipImg;
    }
}
