package com.miratia.drawingboard.library.drawingtool.utils;

import android.graphics.Color;

/**
 * HSV shifts of an ARGB colour. Alpha is kept.
 */
public class ColorConverter {

    /**
     * Adds delta to both saturation and value, each clamped to [0, 1].
     */
    public static int changeColorSaturationAndValue(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.max(0f, Math.min(1f, hsv[1] + delta));
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + delta));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Rotates the hue by degrees, wrapped into [0, 360).
     */
    public static int changeColorHue(int color, int degrees) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = ((hsv[0] + degrees) % 360f + 360f) % 360f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
