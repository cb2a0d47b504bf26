/*
 * Builds a state-dependent background from three rounded shapes. They share fill color, corner
 * radius and stroke width, and differ only in stroke color: gray when pressed, a fixed opaque
 * color when checked, and light gray otherwise.
 */
package com.miratia.drawingboard.library.common.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class CircleBackgroundDrawable extends StateListDrawable
{
    public CircleBackgroundDrawable(int nRadius, int nColor, int nStrokeWidth)
    {
        Drawable normal         = getGradientDrawable(nRadius, nColor, nStrokeWidth, Color.GRAY);
        Drawable enable         = getGradientDrawable(nRadius, nColor, nStrokeWidth, 0xFF5664FA);
        Drawable disable        = getGradientDrawable(nRadius, nColor, nStrokeWidth, Color.LTGRAY);

        // States are matched in the order they were added and the first match wins, so pressed
        // beats checked and the empty catch-all must come last.
        addState(new int[] { android.R.attr.state_pressed }, normal);
        addState(new int[] { android.R.attr.state_checked }, enable);
        addState(new int[] { }, disable);
    }

    private Drawable getGradientDrawable(int nRadius, int nColor, int nStrokeWidth, int nStrokeColor)
    {
        Drawable drawable;

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(nColor);
        gd.setCornerRadius(nRadius);
        gd.setStroke(nStrokeWidth, nStrokeColor);
        drawable = gd;

        return drawable;
    }

    /**
     * Both overrides only delegate to the superclass.
     */
    @Override
    public int getStateCount()
    { return super.getStateCount(); }

    @Override
    public Drawable getStateDrawable(int index)
    { return super.getStateDrawable(index); }
}
